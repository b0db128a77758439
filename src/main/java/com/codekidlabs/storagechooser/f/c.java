/*
 * Reads file-system block counts for a path, and turns byte counts into short text or whole-number
 * units using powers of 1024.
 */
package com.codekidlabs.storagechooser.f;

import android.os.StatFs;

import java.io.File;

public class c {

    /**
     * Free bytes are the available blocks times the block size, both held as long; b does the same
     * with the total block count.
     */
    public long a(String path) {
        File file = new File(path);
        StatFs fs = new StatFs(file.getPath());
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public long b(String path) {
        File file = new File(path);
        StatFs fs = new StatFs(file.getPath());
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getBlockCount();
        return availableBlocks * blockSize;
    }

    public String a(long size) {

        long divider = 1024;
        String specifier = null;


        // Integer division steps down at most three times and truncates: 5,000,000,000 becomes
        // 4,882,812, then 4,768, then 4 with "GiB". Values under 1024 get no unit.
        if(size >= divider) {
            size = size / divider;
            specifier = "KiB";
            if(size >= divider) {
                size = size / divider;
                specifier = "MiB";
                if(size >= divider) {
                    size = size / divider;
                    specifier = "GiB";
                }
            }
        }

        StringBuilder stringBuffer =
                new StringBuilder(Long.toString(size));


        int len = stringBuffer.length();
        // Inserts a comma every three digits from the right, so any result of four or more digits
        // gets one: 1023 bytes gives "1,023", and 2048 GiB gives "2,048GiB".
        int index = len - 3;
        while(index > 0){
            stringBuffer.insert(index, ',');
            index -= 3;
        }

        if(specifier != null) {
            stringBuffer.append(specifier);
        }

        return stringBuffer.toString();


    }


    /**
     * Converts bytes to the named unit, truncating toward zero, so 3,221,225,472 with "GiB" gives
     * 3; any other unit string leaves the result at 0.
     */
    public long a(long size, String sizeType) {

        long result = 0L;
        double tempRes;

        switch(sizeType) {
            case "KiB" :
                result = (size / 1024L);
                break;
            case "MiB" :
                tempRes = (double) size;
                tempRes = tempRes / Math.pow(1024.0, 2.0);
                result = (long) tempRes;
                break;
            case "GiB" :
                tempRes = (double) size;
                tempRes = tempRes / Math.pow(1024.0, 3.0);
                result = (long) tempRes;
                break;
        }
        return result;
    }
}
