/*
 * Exposes the Roo shell command "qdev debug", delegating both its availability check and its
 * action to the QdevOperations service bound by the component runtime.
 */
package com.fennonor.addon.qdev;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.springframework.roo.shell.CliAvailabilityIndicator;
import org.springframework.roo.shell.CliCommand;
import org.springframework.roo.shell.CommandMarker;

@Component
@Service
public class QdevCommands implements CommandMarker {
	
	@Reference
	private QdevOperations operations;
	
	@CliAvailabilityIndicator("qdev debug")
	public boolean isQdevDebugEnable(){
		return operations.isCommandAvailable();
	}

	@CliCommand(value = "qdev debug", help = "Qdev debug")
	public void qdevDebug(){
		operations.debugBuild();
	}
	
	protected void bindOperations(QdevOperations operations) {
		this.operations = operations;
	}

	protected void unbindOperations(QdevOperations operations) {
		// Clears the field only when the departing service is the one held, so a replacement bound
		// earlier is kept.
		if(this.operations == operations){
			this.operations = null;
		}
	}

}
