/*
 * Builds the CSV row descriptor for flavors of one flavor type. Every flavor row starts with three
 * element columns, Name, Index and the flavor-type feature. The element class, the flavors
 * collection and the feature holding each flavor's items are also set. The constructor's switch
 * then calls one construct method, which sets the item class and appends that type's item features
 * in CSV column order. With ExportHandler's one-argument constructor, the three element columns
 * place item cells from position 3.
 */
package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.ClassificationPackage;

import org.eclipse.emf.ecore.EStructuralFeature;

public class FlavorDescription {

    /**
     * Filled in by the constructor and used as it stands; the construct methods only append to it.
     */
    public ServConfRowDescriptor flavorDescriptor;

    /**
     * Usual constructor. Here the flavor type is supplied as an argument.
     */
    public FlavorDescription(int flavorType) {
        flavorDescriptor = new ServConfRowDescriptor();
        ClassificationPackage cls = ClassificationPackage.eINSTANCE;
        // String descriptors "Name" and "Index" become header text and are read with getName() and
        // getIndex() by ExportHandler.formatProperties.
        flavorDescriptor.addElementColumnDescriptor("Name");
        flavorDescriptor.addElementColumnDescriptor("Index");
        EStructuralFeature type = cls.getFlavor_FlavorType();
        flavorDescriptor.addElementColumnDescriptor(type);
        flavorDescriptor.setElementClass(cls.getFlavor());
        flavorDescriptor.setElementsCollection(cls.getFlavorList_Flavors());
        // This is the feature ExportHandler.getItemsList reads to get a flavor's items.
        flavorDescriptor.setItemsList(cls.getFlavor_FlavorItems());

        // The switch has no default, so any value not listed adds no item columns and sets no item
        // class.
        switch (flavorType) {
        case 0:
            constructHttpCompositeDescription();
            break;

        // Values 17 and 1 share the user-agent columns.
        case 17:
        case 1:
            constructUserAgentDescription();
            break;

        case 2:
            constructHttpUrlDescription();
            break;

        case 3:
            constructHttpCookieDescription();
            break;

        case 4:
            constructHttpRefererDescription();
            break;

        // Values 51, 36, 37 and 19 share the host-name column.
        case 51:
        case 36:
        case 37:
        case 19:
            constructHostNameDescription();
            break;

        case 32:
            constructSipCompositeDescription();
            break;

        case 16:
            constructRtspCompositeDescription();
            break;

        case 48:
            constructSmtpCompositeDescription();
            break;

        case 70:
            constructTosDescription();
            break;
        }
    }

    /**
     * Two item columns, URL then user agent, in that order.
     */
    void constructHttpCompositeDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getHttpCompositeFlavorItem());

        EStructuralFeature url = ClassificationPackage.eINSTANCE
                        .getHttpCompositeFlavorItem_HttpUrl();
        flavorDescriptor.addItemColumnDescriptor(url);

        EStructuralFeature userAgent = ClassificationPackage.eINSTANCE
                        .getHttpCompositeFlavorItem_HttpUserAgent();
        flavorDescriptor.addItemColumnDescriptor(userAgent);
    }

    /**
     * The item columns are, in order, hostSuffix, paramsPrefix, uriSuffix, uriPrefix. Having four
     * item columns makes ExportHandler rename their headers to host, params, pathSuffix and
     * pathPrefix.
     */
    void constructHttpUrlDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getHttpUrlFlavorItem());
        EStructuralFeature hostSuffix = ClassificationPackage.eINSTANCE
                        .getHttpUrlFlavorItem_HostSuffix();
        flavorDescriptor.addItemColumnDescriptor(hostSuffix);

        EStructuralFeature paramPrefix = ClassificationPackage.eINSTANCE
                        .getHttpUrlFlavorItem_ParamsPrefix();
        flavorDescriptor.addItemColumnDescriptor(paramPrefix);

        EStructuralFeature uriSuffix = ClassificationPackage.eINSTANCE
                        .getHttpUrlFlavorItem_UriSuffix();
        flavorDescriptor.addItemColumnDescriptor(uriSuffix);

        EStructuralFeature uriPrefix = ClassificationPackage.eINSTANCE
                        .getHttpUrlFlavorItem_UriPrefix();
        flavorDescriptor.addItemColumnDescriptor(uriPrefix);
    }

    /**
     * The local names do not match the features: the columns are the Prefix feature, then the
     * Suffix feature.
     */
    void constructHttpCookieDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getHttpCookiesFlavorItem());
        EStructuralFeature paramPrefix = ClassificationPackage.eINSTANCE
                        .getHttpCookiesFlavorItem_Prefix();
        flavorDescriptor.addItemColumnDescriptor(paramPrefix);

        EStructuralFeature hostSuffix = ClassificationPackage.eINSTANCE
                        .getHttpCookiesFlavorItem_Suffix();
        flavorDescriptor.addItemColumnDescriptor(hostSuffix);

    }

    /**
     * Same four features in the same order as the URL description, so the referer headers get the
     * same renaming. ExportHandler also prints null values as "*" for HTTPRefererFlavorItemImpl
     * items.
     */
    void constructHttpRefererDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getHTTPRefererFlavorItem());
        EStructuralFeature hostSuffix = ClassificationPackage.eINSTANCE
                        .getHttpRefererFlavorItem_HostSuffix();
        flavorDescriptor.addItemColumnDescriptor(hostSuffix);

        EStructuralFeature paramPrefix = ClassificationPackage.eINSTANCE
                        .getHttpRefererFlavorItem_ParamsPrefix();
        flavorDescriptor.addItemColumnDescriptor(paramPrefix);

        EStructuralFeature uriSuffix = ClassificationPackage.eINSTANCE
                        .getHttpRefererFlavorItem_UriSuffix();
        flavorDescriptor.addItemColumnDescriptor(uriSuffix);

        EStructuralFeature uriPrefix = ClassificationPackage.eINSTANCE
                        .getHttpRefererFlavorItem_UriPrefix();
        flavorDescriptor.addItemColumnDescriptor(uriPrefix);
    }

    /**
     * A single column holding the user-agent feature.
     */
    void constructUserAgentDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getUserAgentFlavorItem());

        EStructuralFeature userAgent = ClassificationPackage.eINSTANCE
                        .getUserAgentFlavorItem_UserAgent();
        flavorDescriptor.addItemColumnDescriptor(userAgent);

    }

    /**
     * A single column holding the host suffix.
     */
    void constructHostNameDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getHostNameFlavorItem());
        EStructuralFeature hostSuffix = ClassificationPackage.eINSTANCE
                        .getHostNameFlavorItem_HostSuffix();
        flavorDescriptor.addItemColumnDescriptor(hostSuffix);
    }

    /**
     * Two columns, host name then user agent.
     */
    void constructRtspCompositeDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getRtspCompositeFlavorItem());

        EStructuralFeature hostName = ClassificationPackage.eINSTANCE
                        .getRtspCompositeFlavorItem_RstpHostName();
        flavorDescriptor.addItemColumnDescriptor(hostName);

        EStructuralFeature userAgent = ClassificationPackage.eINSTANCE
                        .getRtspCompositeFlavorItem_RtspUserAgent();
        flavorDescriptor.addItemColumnDescriptor(userAgent);
    }

    /**
     * Destination domain comes before source domain.
     */
    void constructSipCompositeDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getSipCompositeFlavorItem());

        EStructuralFeature destDomain = ClassificationPackage.eINSTANCE
                        .getSipCompositeFlavorItem_SipDestinationDomain();
        flavorDescriptor.addItemColumnDescriptor(destDomain);

        EStructuralFeature sourceDomain = ClassificationPackage.eINSTANCE
                        .getSipCompositeFlavorItem_SipSourceDomain();
        flavorDescriptor.addItemColumnDescriptor(sourceDomain);
    }

    /**
     * A single host-name column.
     */
    void constructSmtpCompositeDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getSmtpCompositeFlavorItem());

        EStructuralFeature hostName = ClassificationPackage.eINSTANCE
                        .getSmtpCompositeFlavorItem_SmtpHostName();
        flavorDescriptor.addItemColumnDescriptor(hostName);
    }

    /**
     * A single column holding the TOS value.
     */
    void constructTosDescription() {
        flavorDescriptor.setItemsClass(ClassificationPackage.eINSTANCE
                        .getTosFlavorItem());
        EStructuralFeature tosValue = ClassificationPackage.eINSTANCE
                        .getTosFlavorItem_TosValue();
        flavorDescriptor.addItemColumnDescriptor(tosValue);
    }

}
