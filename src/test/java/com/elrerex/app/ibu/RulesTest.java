/*
 * Plain JUnit tests, run without Robolectric, of the comparators that order the app lists, the
 * filter that picks APK names for the card copy, and the size formatter. apk builds a row that
 * varies only the name, size and last-modified date, and derives a distinct package name from the
 * size. sorted copies the rows, sorts them with the given comparator and returns the names in
 * order.
 */
package com.elrerex.app.ibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrerex.app.ibu.adapter.ApkSizeComparator;
import com.elrerex.app.ibu.adapter.LastModifiedComparator;
import com.elrerex.app.ibu.adapter.NameComparator;
import com.elrerex.app.ibu.model.ApkInfo;
import com.elrerex.app.ibu.support.FileUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the lists and the backup folder rest on. */
public class RulesTest {

    private static ApkInfo apk(String name, long size, long lastModified) {
        return new ApkInfo(name, "org.example." + size, 1, false, "1", size, null, null, 0, lastModified, null, null);
    }

    private static List<String> sorted(java.util.Comparator<ApkInfo> order, ApkInfo... apks) {
        List<ApkInfo> list = new ArrayList<>(Arrays.asList(apks));
        list.sort(order);
        List<String> names = new ArrayList<>();
        for (ApkInfo apk : list) {
            names.add(apk.getAppName());
        }
        return names;
    }

    @Test
    public void namesSortAsReadDigitRunsAsNumbersLettersIgnoringCase() {
        // Digit runs compare as numbers, so 9 comes before 10, and 009 equals 9, with the trailing
        // x breaking the tie after Beta 9. Case is ignored, so beta 10 sits among the Betas. A
        // null name sorts first when ascending and last when descending.
        ApkInfo[] apks = {apk("beta 10", 1, 0), apk("Beta 9", 2, 0), apk("alpha", 3, 0), apk(null, 4, 0), apk("Beta 009x", 5, 0)};
        assertEquals(Arrays.asList(null, "alpha", "Beta 9", "Beta 009x", "beta 10"), sorted(new NameComparator(true), apks));
        assertEquals(Arrays.asList("beta 10", "Beta 009x", "Beta 9", "alpha", null), sorted(new NameComparator(false), apks));
    }

    @Test
    public void sizesAndDatesSortBothWaysWithoutOverflow() {
        // These values lie near the long limits, so subtracting one from another would overflow.
        // mid's 5,000,000,000 is also beyond int range, so a difference cast to int would
        // misorder. The expected orders hold only if each comparator avoids both.
        ApkInfo small = apk("small", 1, Long.MIN_VALUE + 1);
        ApkInfo huge = apk("huge", Long.MAX_VALUE - 1, Long.MAX_VALUE - 1);
        ApkInfo mid = apk("mid", 5_000_000_000L, 0);
        assertEquals(Arrays.asList("small", "mid", "huge"), sorted(new ApkSizeComparator(true), huge, small, mid));
        assertEquals(Arrays.asList("huge", "mid", "small"), sorted(new ApkSizeComparator(false), small, huge, mid));
        assertEquals(Arrays.asList("small", "mid", "huge"), sorted(new LastModifiedComparator(true), mid, huge, small));
        assertEquals(Arrays.asList("huge", "mid", "small"), sorted(new LastModifiedComparator(false), mid, small, huge));
    }

    @Test
    public void sdCardCopyTakesOnlyNamesEndingInApk() {
        // The match ignores case and needs .apk at the very end of the name. A null name is
        // rejected rather than throwing.
        assertTrue(ApkFileFilter.instance.accept(null, "org.example-1.APK"));
        assertFalse(ApkFileFilter.instance.accept(null, "org.example-1.apk.bak"));
        assertFalse(ApkFileFilter.instance.accept(null, null));
    }

    @Test
    public void sizesReadInPowersOf1024() {
        // Zero prints as a bare 0 with no unit. 1536 is 1.5 times 1024, and 3 × 1024 × 1024 prints
        // as a whole 3 MB, so units step by 1024.
        assertEquals("0", FileUtil.formatFileSize(0));
        assertEquals("1.5 kB", FileUtil.formatFileSize(1536));
        assertEquals("3 MB", FileUtil.formatFileSize(3L * 1024 * 1024));
    }
}
