/*
 * Resolves the property sheet source for a selected object, and the first test that matches wins.
 * An object that already is an IPropertySource is used as is. Otherwise an IAdaptable's adapter is
 * tried before the checks on model types. DeepInspectionCond and ClauseCond both get a
 * ConditionClauseProperties, with version info looked up from the selected object.
 */
package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.dsstool.model.ClauseCond;
import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.DeepInspectionCond;
import com.lorsaza.apps.dsstool.model.ITreeElement;
import com.lorsaza.apps.dsstool.model.PortRange;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SubstringSearchCond;
import com.lorsaza.apps.dsstool.model.VersionInfo;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class DynaSigPropertySourceProvider
      implements IPropertySourceProvider {

   public IPropertySource getPropertySource(Object object) {
      if (object instanceof IPropertySource)
         return (IPropertySource)object;
      if (object instanceof IAdaptable) {
         IPropertySource propSrc = ((IAdaptable)object).getAdapter(IPropertySource.class);
         if (propSrc != null)
            return propSrc;
      }
      if (object instanceof Signature)
         return new SignatureProperties((Signature)object);
      if (object instanceof Protocol)
         return new ProtocolProperties((Protocol)object);

      if (object instanceof StringProperties.StringMatch)
         return new StringProperties((StringProperties.StringMatch)object);
      if (object instanceof SubstringSearchCond)
         return new SubstringSearchProperties((SubstringSearchCond)object);
      // The sheet edits the inner clause from getConditions(), but the version info is looked up
      // on the DeepInspectionCond itself, cast to ITreeElement.
      if (object instanceof DeepInspectionCond)
         return new ConditionClauseProperties(((DeepInspectionCond)object).getConditions(),VersionInfo.getVersionInfo((ITreeElement)object));
      if (object instanceof ClauseCond)
         return new ConditionClauseProperties((ClauseCond)object,VersionInfo.getVersionInfo((ITreeElement)object));
      if (object instanceof PortRange)
         return new PortRangeProperties((PortRange)object);
      if (object instanceof DSScript)
         return new DSScriptProperties((DSScript)object);
      // An object that matches none of the tests yields null.
      return null;
   }
   
}
