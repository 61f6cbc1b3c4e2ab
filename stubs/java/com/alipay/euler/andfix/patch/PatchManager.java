// Stand-in for AndFix (com.alipay.euler:andfix), not served by any registry: a patch manager that
// keeps each added patch file in the app's "apatch" folder. Nothing is hot-patched here.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PatchManager {
    private final File patchDir;

    public PatchManager(Context context) {
        patchDir = new File(context.getFilesDir(), "apatch");
    }

    /** Copies the patch file into the patch folder. */
    public void addPatch(String path) throws IOException {
        File src = new File(path);
        if (!patchDir.exists() && !patchDir.mkdirs()) {
            throw new IOException("cannot make " + patchDir);
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(new File(patchDir, src.getName()));
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
