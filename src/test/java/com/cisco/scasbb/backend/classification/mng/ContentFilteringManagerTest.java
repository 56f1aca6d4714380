package com.cisco.scasbb.backend.classification.mng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.junit.Test;

/**
 * Imports content filtering database settings into a configuration, creates flavors for its
 * categories and removes it again.
 */
public class ContentFilteringManagerTest {

    private static final ClassificationFactory FACTORY = ClassificationFactory.eINSTANCE;

    /**
     * Categories are indexed 1, 2, ... in array order.
     */
    private static ContentFilteringDbSettings settings(String vendor, String[] categories) {
        ContentFilteringDbSettings settings = FACTORY.createContentFilteringDbSettings();
        settings.setDbVendorName(vendor);
        settings.setContentCategoryList(FACTORY.createContentCategoryList());
        for (int i = 0; i < categories.length; i++) {
            ContentCategory category = FACTORY.createContentCategory();
            category.setName(categories[i]);
            category.setIndex(i + 1);
            settings.getContentCategoryList().getContentCategories().add(category);
        }
        return settings;
    }

    /**
     * The settings become the only content of a resource in a temporary file, which the caller
     * deletes.
     */
    private static File write(ContentFilteringDbSettings settings) throws IOException {
        File file = File.createTempFile("cf-settings", ".xml");
        Resource resource = new ClassificationResourceImpl(URI.createFileURI(file.getAbsolutePath()));
        resource.getContents().add(settings);
        resource.save(null);
        return file;
    }

    /**
     * A content category flavor with one item pointing at the given category.
     */
    private static Flavor categoryFlavor(ClassificationConfiguration cfg, String name, int index, ContentCategory category) {
        Flavor flavor = FACTORY.createFlavor(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
        flavor.setName(name);
        flavor.setIndex(index);
        ContentCategoryFlavorItem item = (ContentCategoryFlavorItem) FACTORY
                .createFlavorItem(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
        item.setContentCategory(category);
        flavor.getFlavorItems().add(item);
        cfg.getFlavorList().getFlavors().add(flavor);
        return flavor;
    }

    @Test
    public void importsSettingsCreatesCategoryFlavorsAndRemovesThem() throws Exception {
        ClassificationConfiguration cfg = FACTORY.createClassificationConfiguration();
        cfg.setFlavorList(FACTORY.createFlavorList());
        ContentFilteringDbSettings former = settings("Old", new String[] { "News", "Games" });
        cfg.setContentFilteringSettings(former);
        Flavor news = categoryFlavor(cfg, "My News", 4, (ContentCategory) former.getContentCategoryList().findByName("News"));
        Flavor games = categoryFlavor(cfg, "My Games", 5, (ContentCategory) former.getContentCategoryList().findByName("Games"));

        // The new settings keep News, drop Games and add Sports.
        File file = write(settings("Vendor", new String[] { "News", "Sports" }));
        try {
            ContentFilteringManager manager = new ContentFilteringManager(cfg);
            // Reading a file needs no configuration, so a manager built on null will do.
            assertEquals("Vendor", new ContentFilteringManager(null).readConfigurationFile(file).getDbVendorName());
            // Importing replaces the settings. Each flavor item is matched to the new categories
            // by category name.
            manager.importContentFilteringDbSettings(file);

            ContentFilteringDbSettings imported = cfg.getContentFilteringSettings();
            assertEquals("Vendor", imported.getDbVendorName());
            // the flavor of a category kept follows it to the new settings, one of a category gone is emptied
            assertSame(imported.getContentCategoryList().findByName("News"),
                    ((ContentCategoryFlavorItem) news.getFlavorItems().get(0)).getContentCategory());
            assertTrue(games.getFlavorItems().isEmpty());

            // Only Sports lacks a flavor, since News already has "My News". That makes 3 flavors,
            // and the new one takes index 6, one above the highest index 5.
            manager.createFlavorsForCategories();
            assertEquals(3, cfg.getFlavorList().getFlavors().size());
            Flavor sports = (Flavor) cfg.getFlavorList().findByName("Sports");
            assertEquals(6, sports.getIndex());
            assertSame(imported.getContentCategoryList().findByName("Sports"),
                    ((ContentCategoryFlavorItem) sports.getFlavorItems().get(0)).getContentCategory());

            // Removing the settings empties the items of every category flavor, including ones it
            // created.
            manager.removeContentFilteringDbSettings();
            assertNull(cfg.getContentFilteringSettings());
            assertTrue(news.getFlavorItems().isEmpty());
            assertTrue(sports.getFlavorItems().isEmpty());
        } finally {
            file.delete();
        }
    }

    @Test
    public void aFileWithoutSettingsIsRefused() throws Exception {
        File file = File.createTempFile("cf-settings", ".xml");
        try {
            FileWriter out = new FileWriter(file);
            // The XML is well formed but holds no settings object, so reading it must throw.
            out.write("<?xml version=\"1.0\"?><settings/>");
            out.close();
            try {
                new ContentFilteringManager(null).readConfigurationFile(file);
                fail("read settings from a file that holds none");
            } catch (Exception e) {
                // refused
            }
        } finally {
            file.delete();
        }
    }
}
