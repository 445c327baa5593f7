// Stand-in for the Roo shell: registered as Roo's Shell service, it reads command lines from standard input and runs
// each through Roo's own executeCommand (parser, availability check, ProcessManager); the program ends with the input.
package com.fennonor.addon.qdev.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.startlevel.FrameworkStartLevel;
import org.osgi.util.tracker.ServiceTracker;
import org.springframework.roo.shell.AbstractShell;
import org.springframework.roo.shell.ExecutionStrategy;
import org.springframework.roo.shell.Parser;
import org.springframework.roo.shell.Shell;

public class StandInShell extends AbstractShell implements BundleActivator {

	private BundleContext context;

	private ServiceTracker<ExecutionStrategy, ExecutionStrategy> executionStrategy;

	private boolean developmentMode;

	@Override
	public void start(BundleContext context) {
		this.context = context;
		context.registerService(Shell.class, this, null);
		executionStrategy = new ServiceTracker<ExecutionStrategy, ExecutionStrategy>(context, ExecutionStrategy.class, null);
		executionStrategy.open();
		new Thread(this::promptLoop).start();
	}

	@Override
	public void stop(BundleContext context) {
	}

	@Override
	public void promptLoop() {
		boolean failed = false;
		try {
			// Getting the execution strategy activates Roo's process manager, which finishes starting on a start level event.
			executionStrategy.waitForService(0);
			context.getBundle(0).adapt(FrameworkStartLevel.class).setStartLevel(100);
			while (!getExecutionStrategy().isReadyForCommands()) {
				Thread.sleep(100);
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			System.out.print(getShellPrompt());
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				failed |= !executeCommand(line);
				System.out.print(getShellPrompt());
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Every command has committed its writes; the exit status tells whether any of them failed.
		System.exit(failed ? 1 : 0);
	}

	@Override
	protected Collection<URL> findResources(String path) {
		// Only Roo's script command looks for resources, and this stand-in offers none of the shell's own commands.
		throw new UnsupportedOperationException(path);
	}

	@Override
	protected ExecutionStrategy getExecutionStrategy() {
		return executionStrategy.getService();
	}

	@Override
	protected Parser getParser() {
		return context.getService(context.getServiceReference(Parser.class));
	}

	@Override
	protected String getHomeAsString() {
		return context.getProperty("roo.working.directory");
	}

	@Override
	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	@Override
	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}
}
