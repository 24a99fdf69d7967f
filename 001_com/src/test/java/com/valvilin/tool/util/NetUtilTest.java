package com.valvilin.tool.util;

import com.smart.localfile.LocalFileCRUDUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

/** The mapping file is read at "mnt/sdcard/mapping.txt", relative to the working directory ("/" on a device). */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    private final File mapping = new File("mnt/sdcard/mapping.txt");

    @After
    public void removeMapping() {
        mapping.delete();
        mapping.getParentFile().delete();
        mapping.getParentFile().getParentFile().delete();
    }

    /** Job 28: each mapped domain in the list is replaced by its ip:port. */
    @Test
    public void domainsAreReplacedByTheirMapping() {
        mapping.getParentFile().mkdirs();
        LocalFileCRUDUtils.writeFile(mapping, "[{\"domain\":\"svc.example\",\"port\":\"8080\",\"ip\":\"203.0.113.10\"},"
                + "{\"domain\":\"api.example\",\"port\":\"9090\",\"ip\":\"203.0.113.11\"}]");

        String[] result = NetUtil.GetDomainMapping(new String[]{"http://svc.example/a", "http://api.example/b"});

        assertArrayEquals(new String[]{"http://203.0.113.10:8080/a", "http://203.0.113.11:9090/b"}, result);
    }

    /** Only mapped entries come back: an entry with an empty field or no matching address is left out, no file gives none, no list gives null. */
    @Test
    public void onlyCompleteMatchingEntriesComeBack() {
        assertArrayEquals(new String[0], NetUtil.GetDomainMapping(new String[]{"http://svc.example/a"}));
        assertNull(NetUtil.GetDomainMapping(new String[0]));

        mapping.getParentFile().mkdirs();
        LocalFileCRUDUtils.writeFile(mapping, "[{\"domain\":\"svc.example\",\"port\":\"\",\"ip\":\"203.0.113.10\"},"
                + "{\"domain\":\"other.example\",\"port\":\"1\",\"ip\":\"203.0.113.12\"},"
                + "{\"domain\":\"api.example\",\"port\":\"9090\",\"ip\":\"203.0.113.11\"}]");
        String[] result = NetUtil.GetDomainMapping(new String[]{"http://svc.example/a", "http://api.example/b", "http://x.example/"});

        assertArrayEquals(new String[]{"http://203.0.113.11:9090/b"}, result);
    }
}
