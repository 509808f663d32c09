/*
 * Builds a wizard group with a container tree above a labelled text field for a resource name, and
 * reports the chosen folder and name. createContents lays out both parts and asks
 * createContainerSelectionGroup for the tree; the factory method overrides that call to limit the
 * tree to one project. Edits to the name field notify this group as a Modify listener. getResource
 * appends the stored extension when the name lacks it, and setContainerFullPath maps a workspace
 * path onto the tree selection.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bpms.designer.core.ui.wizards.ResourceAndContainerGroupExtensible;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ResourceAndContainerGroupForBre extends ResourceAndContainerGroupExtensible{

   /**
    * Width hint, in pixels, for the resource name field.
    */
   private static final int SIZING_TEXT_FIELD_WIDTH = 250;    
   private ContainerSelectionGroupForBre containerGroupForBre;
   private Text resourceNameField;
   private String resourceExtension;

   /**
    * Creates the group; when a single project is given, only that project is shown in the container tree.
    */
   public static ResourceAndContainerGroupForBre createResourceAndContainerGroupForBpmWithSingleProject (final Composite parent,
           Listener client, String resourceFieldLabel, String resourceType, boolean showClosedProjects, int heightHint, final IProject singleProjectShowed ){
      
       // With no project to restrict to, a plain group is returned. Otherwise an anonymous
       // subclass overrides createContainerSelectionGroup so the tree shows only
       // singleProjectShowed, which it captures.
       if ( singleProjectShowed == null ) {
           return new ResourceAndContainerGroupForBre (parent,
                   client, resourceFieldLabel, resourceType,
                   showClosedProjects, heightHint);
       } 
       return new ResourceAndContainerGroupForBre (parent,
               client, resourceFieldLabel, resourceType,
               showClosedProjects, heightHint) {
           @Override
           public ContainerSelectionGroupForBre createContainerSelectionGroup(Composite composite, int heightHint) {
              return ContainerSelectionGroupForBre.createContainerThatDisplaysASingleProject(composite, this, true,
                       null, getShowClosedProjectsField(), getSIZING_TEXT_FIELD_HEIGHT(heightHint),
                       getSIZING_TEXT_FIELD_WIDTH(heightHint), singleProjectShowed);
           }
       };
   }
   public ResourceAndContainerGroupForBre(final Composite parent,
			final Listener client, String resourceFieldLabel, String resourceType, boolean showClosedProjects) {
		super(parent, client, resourceFieldLabel, resourceType, showClosedProjects);
   }
   public ResourceAndContainerGroupForBre(final Composite parent,
           final Listener client, String resourceFieldLabel, String resourceType, boolean showClosedProjects, int heightHint ) {
      super(parent, client, resourceFieldLabel, resourceType, showClosedProjects, heightHint );
   }
   
   public void createContents(Composite parent, String resourceLabelString, int heightHint ) {

      Composite outerContainer = new Composite(parent, SWT.NONE);
      Font font = parent.getFont();
      GridLayout layout = new GridLayout();
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      outerContainer.setLayout(layout);
      outerContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      outerContainer.setFont(font);

      // Built first, so in the one-column outer layout the tree sits above the name row; the call
      // goes to an override when one exists.
      this.containerGroupForBre = this.createContainerSelectionGroup(outerContainer, heightHint);
      // resource selection group
      Composite resourceGroupComposite = new Composite(outerContainer,
              SWT.NONE);
      layout = new GridLayout();
      layout.numColumns = 2;
      layout.marginWidth = 0;
      resourceGroupComposite.setLayout(layout);
      resourceGroupComposite.setLayoutData(new GridData(
              GridData.FILL_HORIZONTAL));
      resourceGroupComposite.setFont(font);

      Label resourceLabel = new Label(resourceGroupComposite, SWT.NONE);
      resourceLabel.setText(resourceLabelString);
      resourceLabel.setFont(font);

      //resource name entry field
      this.resourceNameField = new Text(resourceGroupComposite, SWT.BORDER);
      // The group itself handles SWT.Modify, so each edit to the name reaches its handleEvent.
      this.resourceNameField.addListener(SWT.Modify, this);

      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.widthHint = SIZING_TEXT_FIELD_WIDTH;
      this.resourceNameField.setLayoutData(data);
      resourceNameField.setFont(font);
       
   }
   public Text getResourceNameField (){
       return this.resourceNameField;
   }
   @Override
   public ContainerSelectionGroupForBre createContainerSelectionGroup(Composite composite, int heightHint) {
      return new ContainerSelectionGroupForBre(composite, this, true,
              null,getShowClosedProjectsField(), getSIZING_TEXT_FIELD_HEIGHT(heightHint), getSIZING_TEXT_FIELD_WIDTH(heightHint));
   }
   
   public ContainerSelectionGroupForBre getContainerGroupForBre (){
       return this.containerGroupForBre;
   }
   
   public void setContainerFullPath (IPath path){
       
       // Resolves the path in the workspace. A file selects its parent folder, and a path with no
       // workspace member leaves the tree selection unchanged.
       IResource initial = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
       if (initial != null) {
           if (!(initial instanceof IContainer)) {
               initial = initial.getParent();
           }
           this.containerGroupForBre.setSelectedContainer((IContainer) initial);
       }
       
   }
   
   public IPath getContainerFullPath (){
     // Delegates to the tree built in createContents, so it needs createContents to have run.
     return this.containerGroupForBre.getContainerFullPath();
   }
   
   private boolean useResourceExtension() {
      String resource = resourceNameField.getText();
      // True only when an extension is set, a name is entered, and the name does not already end
      // with a dot plus the extension. With extension "xyz", "rules" becomes "rules.xyz", while
      // "rules.xyz" and "" are returned unchanged.
      if ((resourceExtension != null) && (resourceExtension.length() > 0)
              && (resource.length() > 0) && (resource.endsWith('.' + resourceExtension) == false)) {
         return true;
      }
      return false;
   }
   public void setResource(String value) {
       resourceNameField.setText(value);
    }
   public String getResource() {
      String resource = resourceNameField.getText();
      if (useResourceExtension()) {
         return resource + '.' + resourceExtension;
      }
      return resource;
   }
   public void setFocus() {
      // Selects the whole name before taking focus, so typing replaces it.
      resourceNameField.setSelection(0, resourceNameField.getText().length());
      resourceNameField.setFocus();
   }
   
}
