package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size shown on a download's card. */
@RunWith(RobolectricTestRunner.class)
public class StorageInfoTest {

    @Test
    public void sizeTextSwitchesToGigabytesFrom1000Mb() {
        StorageInfo info = new StorageInfo("id", "title", "url", "file", "ref", "service");
        info.sizeMb = 999;
        assertEquals("999 MB", info.getSizeText());
        info.sizeMb = 1536;
        assertEquals(new java.text.DecimalFormat("0.00").format(1.5) + " GB", info.getSizeText());
    }

    @Test
    public void zeroSizeCountsAsUnknown() {
        StorageInfo info = new StorageInfo();
        info.sizeMb = 0;
        assertNull(info.getSizeOrNull());
        info.sizeMb = 12;
        assertEquals(Integer.valueOf(12), info.getSizeOrNull());
    }
}
