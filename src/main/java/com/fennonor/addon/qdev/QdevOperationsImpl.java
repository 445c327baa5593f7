/*
 * Generates a BaseDao and a DebugController source file in the focused module from templates
 * bundled with the add-on, then adds the Maven dependencies listed in the add-on's configuration
 * XML. Roo services are not injected but looked up through a ServiceInstaceManager, which activate
 * must prepare before debugBuild runs. debugBuild derives both type names from the focused
 * top-level package and passes the DAO type to the controller generator so its template can
 * reference the DAO package.
 */
package com.fennonor.addon.qdev;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.springframework.roo.model.JavaType;
import org.springframework.roo.process.manager.FileManager;
import org.springframework.roo.project.Dependency;
import org.springframework.roo.project.Path;
import org.springframework.roo.project.PathResolver;
import org.springframework.roo.project.ProjectOperations;
import org.springframework.roo.support.osgi.ServiceInstaceManager;
import org.springframework.roo.support.util.FileUtils;
import org.springframework.roo.support.util.XmlUtils;
import org.w3c.dom.Element;

@Component
@Service
public class QdevOperationsImpl implements QdevOperations {
	
	private BundleContext context;
	
	private ServiceInstaceManager serviceInstaceManager = new ServiceInstaceManager();
	
	/**
	 * Called by the component runtime on activation; the stored bundle context lets the service
	 * getters below resolve instances.
	 */
	protected void activate(ComponentContext context){
		this.context = context.getBundleContext();
		serviceInstaceManager.activate(this.context);
	}

	@Override
	public boolean isCommandAvailable() {
		return true;
	}

	@Override
	public void debugBuild() {
		String topPackageName = getProjectOperations().getFocusedTopLevelPackage().getFullyQualifiedPackageName();
		String moduleName = getProjectOperations().getFocusedModuleName();
		
		// For a top-level package com.example this yields com.example.dao.BaseDao and
		// com.example.controller.DebugController, both placed in the focused module.
		JavaType baseDao = new JavaType(String.format("%s.dao.BaseDao", topPackageName), moduleName);
		JavaType debugController = new JavaType(String.format("%s.controller.DebugController", topPackageName), moduleName);

		generateBaseDao(baseDao);
		generateDebugController(debugController, baseDao);

		addDependencies();
	}

	private void addDependencies() {
		Element config = XmlUtils.getConfiguration(getClass());
		
		List<Dependency> dependencies = new ArrayList<Dependency>();
		// Each matching element becomes one Dependency; if none match, an empty list is passed on.
		List<Element> dependencyElements = XmlUtils.findElements("/configuration/batch/dependencies/dependency", config); 
		for (Element dependencyElement : dependencyElements) {
			dependencies.add(new Dependency(dependencyElement));
		}
		getProjectOperations().addDependencies(getProjectOperations().getFocusedModuleName(), dependencies, false, false);
		
	}

	private JavaType generateDebugController(JavaType javaType, JavaType baseDao) {
		// Resolves the .java file path under src/main/java of the type's module from its package
		// and name.
		String physicalPath = getPathResolver().getCanonicalPath(javaType.getModule(), Path.SRC_MAIN_JAVA, javaType);
		InputStream inputStream = null;
		try {
			inputStream = FileUtils.getInputStream(getClass(), "DebugController-template._java");
			String input = IOUtils.toString(inputStream);
			
			// String.replace substitutes every occurrence of each placeholder, so the template may
			// use them repeatedly.
			input = input.replace("__PACKAGE__", javaType.getPackage().getFullyQualifiedPackageName());
			input = input.replace("__DAO_PACKAGE__", baseDao.getPackage().getFullyQualifiedPackageName());
			
			getFileManager().createOrUpdateTextFileIfRequired(physicalPath, input, true);
		} catch (IOException e) {
			// Wraps read failures as unchecked, naming the target path.
			throw new IllegalStateException(String.format("Unable to create '%s'", physicalPath), e);
		} finally {
			// Runs whether or not loading succeeded; closeQuietly accepts the null left when the
			// stream was never opened.
			IOUtils.closeQuietly(inputStream);
		}
		return javaType;
	}

	private JavaType generateBaseDao(JavaType javaType) {
		String physicalPath = getPathResolver().getCanonicalPath(javaType.getModule(), Path.SRC_MAIN_JAVA, javaType);
		InputStream inputStream = null;
		try {
			inputStream = FileUtils.getInputStream(getClass(), "BaseDao-template._java");
			String input = IOUtils.toString(inputStream);
			
			input = input.replace("__PACKAGE__", javaType.getPackage().getFullyQualifiedPackageName());
			getFileManager().createOrUpdateTextFileIfRequired(physicalPath, input, true);
		} catch (IOException e) {
			throw new IllegalStateException(String.format("Unable to create '%s'", physicalPath), e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		return javaType;
	}

	//从OSGi环境中获取相关的Service实例
	
	private PathResolver getPathResolver(){
		// Looked up through the manager on every call, which requires activate to have run first.
		return serviceInstaceManager.getServiceInstance(this, PathResolver.class);
	}
	
	private FileManager getFileManager(){
		return serviceInstaceManager.getServiceInstance(this, FileManager.class);
	}
	
	private ProjectOperations getProjectOperations(){
		return serviceInstaceManager.getServiceInstance(this, ProjectOperations.class);
	}
}
