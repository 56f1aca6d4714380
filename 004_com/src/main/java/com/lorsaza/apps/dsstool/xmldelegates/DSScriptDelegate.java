/*
 * Converts a DSScript to a DynamicSignatureScript XML element and back. Writing lets ModelDelegate
 * build the element, then appends the version and build text fields, the protocol collection and,
 * in developer mode, a non-empty script attachment as CDATA. Reading rebuilds the script field by
 * field, using one delegate per child element. An absent or unsupported application version is
 * replaced by the last supported one.
 */
package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.ProtocolCollection;
import com.lorsaza.apps.dsstool.model.VersionInfo;
import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import java.util.List;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DSScriptDelegate extends ModelDelegate
									implements DOMConvertible
{
    static final Category logcat = Category.getInstance(DSScriptDelegate.class);

	public static final String XML_ELEMENT_NAME			=	"DynamicSignatureScript";
	public static final String XML_BUILD_MJR_NAME		=	"BuildMajor";
	public static final String XML_BUILD_MNR_NAME		=	"BuildMinor";
	public static final String XML_VER_MJR_NAME			=	"VersionMajor";
	public static final String XML_VER_MNR_NAME			=	"VersionMinor";
	public static final String XML_APP_VERSION			=	"ApplicationVersion";
	public static final String XML_SCRIPT_ATTACH		=	"ScriptAttachment";

	/**
	 * Passed to ModelDelegate to choose which common fields it writes: description and name.
	 */
	public static final int WRITE_FLAG =
		WRITE_DESCRIPTION + WRITE_NAME;
    private DSScript script;

    public DSScriptDelegate(DSScript script)
    {
        super(script,WRITE_FLAG);
        this.script = script;
    }
    /**
     * Used for reading. script stays null until getFromDOM sets it, so getAsDOM needs the other
     * constructor.
     */
    public DSScriptDelegate()
    {
    }


	public Element getAsDOM (
		  Document document,XmlConversionContext context)
		throws DOMConversionException
	{
		Element element	=	super.getAsDOM(document,context);

		// These children are appended in a fixed order after whatever ModelDelegate wrote.
		element.appendChild(	new SimpleTextDelegate(XML_VER_MJR_NAME	, script.getVersionMajor()	).getAsDOM(document,context) )  ;
		element.appendChild(	new SimpleTextDelegate(XML_VER_MNR_NAME	, script.getVersionMinor()	).getAsDOM(document,context) )  ;
		element.appendChild(	new SimpleTextDelegate(XML_BUILD_MJR_NAME	, script.getBuildMajor()			).getAsDOM(document,context) )  ;
		element.appendChild(	new SimpleTextDelegate(XML_BUILD_MNR_NAME	, script.getBuildMinor()			).getAsDOM(document,context) )  ;
		element.appendChild(	new SimpleTextDelegate(XML_APP_VERSION		,script.getAppVersion()	).getAsDOM(document,context) )  ;
		element.appendChild(	new ProtocolCollectionDelegate(script.getProtocols()).getAsDOM(document,context) )  ;

		String scriptAttachment = script.getScriptAttachment();

		// Outside developer mode the attachment is not written, even when it is set.
		if (VersionInfo.isDeveloperMode() && scriptAttachment != null && scriptAttachment.length() > 0 )
			element.appendChild(	new CDatatDelegate(XML_SCRIPT_ATTACH,scriptAttachment).getAsDOM(document,context) )  ;

		return element ;
	}
	public Object getFromDOM(Element selfElement,XmlConversionContext context)
		throws DOMConversionException
	{

		Name name	= (Name)new NameDelegate().getFromParentDOM(selfElement,context);
		// The id is fixed at 1 here rather than read from the element.
		Id defaultId = new Id(1);
		script = new  DSScript(name,defaultId);
		// Each text field is read from the first child element carrying its tag and is cast to
		// String.
		Object description	=  new SimpleTextDelegate("Description").getFromParentDOM(selfElement,context);

		script.setDescription((String) description);

		Object val	=		 new SimpleTextDelegate(XML_VER_MJR_NAME).getFromParentDOM(selfElement,context);

		script.setVersionMajor((String) val);

		val	=		 new SimpleTextDelegate(XML_VER_MNR_NAME).getFromParentDOM(selfElement,context);

		script.setVersionMinor((String)val);

		val	=		 new SimpleTextDelegate(XML_BUILD_MJR_NAME).getFromParentDOM(selfElement,context);

		script.setBuildMajor((String) val);

		val	=		 new SimpleTextDelegate(XML_BUILD_MNR_NAME).getFromParentDOM(selfElement,context);

		script.setBuildMinor((String) val);

		val	=		 new SimpleTextDelegate(XML_APP_VERSION).getFromParentDOM(selfElement,context);
		// A missing value, or one not in the supported list, is replaced by the list's last entry.
		// The change is logged at info level on the console category.
		if (val == null || !VersionInfo.getSupportedVersions().contains(val))	{
			List versions = VersionInfo.getSupportedVersions();
			String latest = (String)versions.get(versions.size()-1);
			script.setAppVersion(latest);
			org.apache.log4j.Category.getInstance("console").
				info("The script's SCASBB application compatibility has been set to version "+latest);
		}	else
			script.setAppVersion((String) val);




		val	=		 new ProtocolCollectionDelegate().getFromParentDOM(selfElement,context);

		script.setProtocols((ProtocolCollection) val);

		// The attachment is read regardless of developer mode. A missing element returns null and
		// leaves the script's attachment unchanged.
		val = 		 new CDatatDelegate(XML_SCRIPT_ATTACH).getFromParentDOM(selfElement,context);

		if (val != null)
		{
			script.setScriptAttachment((String) val);

		}
		return script ;

	}

	public String getElementTagName()
	{
		return XML_ELEMENT_NAME ;
	}


}
