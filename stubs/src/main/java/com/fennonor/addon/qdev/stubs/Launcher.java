// Stand-in for the Roo shell: embeds Apache Felix and starts every bundle on the class path, with the project
// directory args[0] as Roo's working directory.
package com.fennonor.addon.qdev.stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Launcher {

	public static void main(String[] args) throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("roo.working.directory", new File(args[0]).getAbsolutePath());
		properties.put("org.osgi.framework.startlevel.beginning", "99");
		properties.put("org.osgi.framework.storage", new File(System.getProperty("java.io.tmpdir"), "qdev-felix").getPath());
		properties.put("org.osgi.framework.storage.clean", "onFirstInit");
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
		framework.start();
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String jar : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!jar.contains("org.apache.felix.framework")) {
				bundles.add(framework.getBundleContext().installBundle(new File(jar).toURI().toString()));
			}
		}
		for (Bundle bundle : bundles) {
			bundle.start();
		}
	}
}
