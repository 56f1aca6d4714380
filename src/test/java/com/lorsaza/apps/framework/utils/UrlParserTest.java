package com.lorsaza.apps.framework.utils;

import static org.junit.Assert.assertEquals;

import com.cisco.scabb.servconf.mgmt.ImportExportApi;
import com.cisco.scabb.servconf.mgmt.ServiceConfig;
import com.cisco.scabb.servconf.mgmt.ServiceConfigApi;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UrlParserTest {

    private File dir;

    @Before
    public void makeDir() throws Exception {
        // createTempFile only reserves a unique name. The file is deleted and a folder is made
        // under the same name.
        dir = File.createTempFile("urls", "");
        dir.delete();
        dir.mkdir();
    }

    @After
    public void deleteDir() {
        // Only plain files are written into the folder, so deleting its direct children empties it
        // before the folder itself is removed.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /**
     * The policy API imports an HTTP URL flavor from a file of URLs (one a line, the file name is the flavor
     * name): each URL is split into host suffix, URI prefix, URI suffix and parameters prefix, the parts of
     * the flavor item.
     */
    @Test
    public void flavorImportSplitsEachUrl() throws Exception {
        // The file name without ".txt" is the flavor name, "news", which the lookup after the
        // import uses.
        File file = new File(dir, "news.txt");
        FileWriter w = new FileWriter(file);
        // The blank line yields no item, so seven lines give six flavor items.
        w.write("http://www.news.com:8080/sport/today.html?team=1\n"
                + "\n"
                + "www.news.com\n"
                + "news.org/*.jsp\n"
                + "news.org/a/*\n"
                + "news.org/a/*/b.jsp?x=*\n"
                + "news.net/pre//post/page?q=1\n");
        w.close();
        ServiceConfig config = ServiceConfigApi.importDefaultServConf();
        ImportExportApi.importFlavorsFromEasyFormat(config, file);

        // The import adds to the default service configuration, so the flavor is found there by
        // name.
        Flavor flavor = (Flavor) config.getClassificationCfg().getFlavorList().findByName("news");
        List items = flavor.getFlavorItems();
        // Scheme and port are dropped. A URL without a path gets "*" for every URI part. A query
        // gets a trailing "*". A "//" in the path splits it: "/pre//post/page" gives "/pre" and
        // "/post/page".
        String[][] expected = {
            {"www.news.com", "/sport/today.html", "*", "team=1*"},
            {"www.news.com", "*", "*", "*"},
            {"news.org", "/*", "*.jsp", "*"},
            {"news.org", "/a/*", "*", "*"},
            {"news.org", "/a/*", "*/b.jsp", "x=*"},
            {"news.net", "/pre", "/post/page", "q=1"},
        };
        assertEquals(expected.length, items.size());
        for (int i = 0; i < expected.length; i++) {
            HttpUrlFlavorItem item = (HttpUrlFlavorItem) items.get(i);
            String[] got = {item.getHostSuffix(), item.getUriPrefix(), item.getUriSuffix(), item.getParamsPrefix()};
            // The four parts are joined so that a mismatch shows the whole row, labelled with its
            // index.
            assertEquals("line " + i, String.join("|", expected[i]), String.join("|", got));
        }
    }

    /** A "//" that stands only in the query string, after the '?', leaves the URL a standard one. */
    @Test
    public void doubleSlashInTheQueryIsAParameter() {
        String[] key = UrlParser.getKeyFromUrl("http://news.com/go?to=http://news.org/a");
        // The query keeps its own "//" and gets the trailing "*". The URI suffix stays "*".
        assertEquals("news.com|/go|*|to=http://news.org/a*", String.join("|", key));
    }
}
