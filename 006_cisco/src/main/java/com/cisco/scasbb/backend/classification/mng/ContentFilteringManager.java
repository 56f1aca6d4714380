package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * The HTTP content filtering database settings of a classification configuration: reads a
 * settings file (the XML of one ContentFilteringDbSettings element: vendor name and info, what
 * content is classified by, the content categories), imports it into the configuration, removes
 * it, and creates a content category flavor for each category.
 */
public class ContentFilteringManager {

	/**
	 * This is null only when the manager merely reads files; the other methods then throw
	 * NullPointerException.
	 */
	private final ClassificationConfiguration cfg;

	/**
	 * @param cfg the configuration to change; null when the manager only reads files
	 */
	public ContentFilteringManager(ClassificationConfiguration cfg) {
		this.cfg = cfg;
	}

	/**
	 * @return the settings the file holds
	 * @throws IOException if the file cannot be read or holds no content filtering settings
	 */
	public ContentFilteringDbSettings readConfigurationFile(File file) throws IOException {
		// The package must be registered before a file naming it is read.
		ClassificationPackage.eINSTANCE.getClass();
		Resource resource = new ClassificationResourceImpl(URI.createFileURI(file.getAbsolutePath()));
		// Null options mean a load with default options.
		resource.load(null);
		if (resource.getContents().isEmpty()
				|| !(resource.getContents().get(0) instanceof ContentFilteringDbSettings)) {
			throw new IOException(file.getName() + " holds no content filtering settings");
		}
		return (ContentFilteringDbSettings) resource.getContents().get(0);
	}

	/**
	 * Replaces the configuration's settings with those of the file. Content category flavor items
	 * of the former categories refer to the new category of the same name, or are removed where
	 * the new settings have none.
	 */
	public void importContentFilteringDbSettings(File file) throws IOException {
		ContentFilteringDbSettings settings = readConfigurationFile(file);
		// This loop walks a separate list built by getCategoryItems, so removing an item from its
		// flavor does not disturb it.
		for (Iterator iter = getCategoryItems().iterator(); iter.hasNext();) {
			ContentCategoryFlavorItem item = (ContentCategoryFlavorItem) iter.next();
			// Items are matched by category name, because the file yields new category objects. An
			// item with no category is removed.
			ContentCategory category = item.getContentCategory() == null ? null
					: (ContentCategory) settings.getContentCategoryList().findByName(item.getContentCategory().getName());
			if (category != null) {
				item.setContentCategory(category);
			} else {
				((Flavor) item.eContainer()).getFlavorItems().remove(item);
			}
		}
		// The settings are set after the items are relinked or removed, so no item is left
		// referring to a category of the replaced settings.
		cfg.setContentFilteringSettings(settings);
	}

	/**
	 * Removes the settings and the content category flavor items of their categories.
	 */
	public void removeContentFilteringDbSettings() {
		// This loop also walks a separate list, so each removal is safe during iteration.
		for (Iterator iter = getCategoryItems().iterator(); iter.hasNext();) {
			ContentCategoryFlavorItem item = (ContentCategoryFlavorItem) iter.next();
			((Flavor) item.eContainer()).getFlavorItems().remove(item);
		}
		cfg.setContentFilteringSettings(null);
	}

	/**
	 * Adds a content category flavor, named after the category, for each category of the settings
	 * that no content category flavor holds yet; each takes the next free flavor index.
	 */
	public void createFlavorsForCategories() {
		ContentFilteringDbSettings settings = cfg.getContentFilteringSettings();
		// Without settings there are no categories, and nothing is added.
		if (settings == null) {
			return;
		}
		// Covered categories are compared as objects, not by name. After an import, items refer to
		// the settings' own category objects.
		Set covered = new HashSet();
		for (Iterator iter = getCategoryItems().iterator(); iter.hasNext();) {
			covered.add(((ContentCategoryFlavorItem) iter.next()).getContentCategory());
		}
		List flavors = cfg.getFlavorList().getFlavors();
		// The next index is one above the highest flavor index and at least 1. For example,
		// indexes 2, 7 and 4 give 8, and an empty list gives 1.
		int nextIndex = 1;
		for (Iterator iter = flavors.iterator(); iter.hasNext();) {
			nextIndex = Math.max(nextIndex, ((Flavor) iter.next()).getIndex() + 1);
		}
		ClassificationFactory factory = ClassificationFactory.eINSTANCE;
		for (Iterator iter = settings.getContentCategoryList().getContentCategories().iterator(); iter.hasNext();) {
			ContentCategory category = (ContentCategory) iter.next();
			if (covered.contains(category)) {
				continue;
			}
			Flavor flavor = factory.createFlavor(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
			flavor.setName(category.getName());
			// Each new flavor takes its own index, so flavors added in one call never share one.
			flavor.setIndex(nextIndex++);
			ContentCategoryFlavorItem item = (ContentCategoryFlavorItem) factory
					.createFlavorItem(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
			item.setContentCategory(category);
			flavor.getFlavorItems().add(item);
			flavors.add(flavor);
		}
	}

	/**
	 * @return the items of the configuration's content category flavors
	 */
	private List getCategoryItems() {
		// This is a fresh list, so callers may remove items from their flavors while iterating
		// over it.
		List items = new ArrayList();
		for (Iterator flavorIter = cfg.getFlavorList().iteratorByType(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL); flavorIter
				.hasNext();) {
			items.addAll(((Flavor) flavorIter.next()).getFlavorItems());
		}
		return items;
	}
}
