/*
 * Presents a script's name, description, version and build strings and its target application
 * version as rows of an Eclipse property sheet. getPropertyValue and setPropertyValue dispatch on
 * the property id and read or write the wrapped DSScript directly. The application version is
 * edited in a combo whose index is a position in APP_VERSIONS, so both directions convert between
 * that index and the version string.
 */
package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class DSScriptProperties
      implements IPropertySource {
   protected final DSScript script;
   protected static final String PROP_NAME = "name";
   protected static final String PROP_DESCRIPTION = "description";
   protected static final String PROP_BUILD_MINOR = "build-minor";
   protected static final String PROP_BUILD_MAJOR = "build-major";
   protected static final String PROP_VERSION_MAJOR = "version-major";
   protected static final String PROP_VERSION_MINOR = "version-minor";
   protected static final String PROP_APP_VERSION = "app-version";
   /**
    * Filled once from VersionInfo.getSupportedVersions() when the class loads; its order fixes
    * both the combo labels and the index mapping.
    */
   public static final List APP_VERSIONS = new ArrayList(VersionInfo.getSupportedVersions());
   private static final PropertyDescriptor[] PROPERTY_DESCRIPTORS;
   static {
      // The labels come from the same list, so label i always matches APP_VERSIONS.get(i).
      String[] appVersionsArr = (String[])APP_VERSIONS.toArray(new String[APP_VERSIONS.size()]);
      SortablePropertyDescriptorFactory factory = SortablePropertyDescriptorFactory.newFactory();
      PROPERTY_DESCRIPTORS = new PropertyDescriptor[] {
         factory.createName(PROP_NAME, "Script Name", "a"),
         factory.createText(PROP_DESCRIPTION, "Script Description", "b"),
         factory.createText(PROP_VERSION_MAJOR, "Script Version (Major)", "c"),
         factory.createText(PROP_VERSION_MINOR, "Script Version (Minor)", "d"),
         factory.createText(PROP_BUILD_MAJOR, "Script Build no. (Major)", "e"),
         factory.createText(PROP_BUILD_MINOR, "Script Build no. (Minor)", "f"),
         factory.createComboBox(PROP_APP_VERSION, "Created for App. Version", "g", appVersionsArr)
         };
   }

   public DSScriptProperties(DSScript script) {
      this.script = script;
   }

   public Object getEditableValue() {
      return this;
   }

   public IPropertyDescriptor[] getPropertyDescriptors() {
      // Returns the shared static array, so every instance shows the same seven rows.
      return PROPERTY_DESCRIPTORS;
   }

   public Object getPropertyValue(Object name) {
      Object val = null;
      if (name.equals(PROP_NAME))
         val = script.getName().toString();
      else if (name.equals(PROP_DESCRIPTION))
         val = script.getDescription();
      else if (name.equals(PROP_VERSION_MAJOR))
         val = script.getVersionMajor();
      else if (name.equals(PROP_VERSION_MINOR))
         val = script.getVersionMinor();
      else if (name.equals(PROP_BUILD_MAJOR))
         val = script.getBuildMajor();
      else if (name.equals(PROP_BUILD_MINOR))
         val = script.getBuildMinor();
      else if (name.equals(PROP_APP_VERSION)) {
         // A version not in the list (indexOf gives -1) is shown as index 0, the first supported
         // version; the script keeps its own value until a choice is stored.
         int index = APP_VERSIONS.indexOf(script.getAppVersion());
         val = new Integer(index < 0 ? 0 : index);
      }
      // A null field is shown as an empty string rather than null.
      return val == null ? "" : val;
   }

   public boolean isPropertySet(Object id) {
      return false;
   }

   public void resetPropertyValue(Object id) {
   }

   public void setPropertyValue(Object name, Object value) {
      // The name is wrapped in a new Name; the other text fields are stored as given.
      if (name.equals(PROP_NAME))
         script.setName(new Name((String)value));
      else if (name.equals(PROP_DESCRIPTION))
         script.setDescription((String)value);
      else if (name.equals(PROP_VERSION_MAJOR))
         script.setVersionMajor((String)value);
      else if (name.equals(PROP_VERSION_MINOR))
         script.setVersionMinor((String)value);
      else if (name.equals(PROP_BUILD_MAJOR))
         script.setBuildMajor((String)value);
      else if (name.equals(PROP_BUILD_MINOR))
         script.setBuildMinor((String)value);
      else if (name.equals(PROP_APP_VERSION)) {
         // Turns the combo index back into a version string; the value must be an Integer within
         // the bounds of APP_VERSIONS.
         script.setAppVersion((String)APP_VERSIONS.get(((Integer)value).intValue()));
      }
   }

   public DSScript getScript()  {
      return script;
   }
}
