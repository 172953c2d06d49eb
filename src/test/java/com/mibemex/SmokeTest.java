package com.mibemex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import com.CoolImageWidget.FunStudioPhotoApps.R;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() throws Exception {
        System.out.println("MODE " + ConfigurationRegistry.get(GraphicsMode.Mode.class));
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        File f = File.createTempFile("xxx", ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        Bitmap d = BitmapFactory.decodeFile(f.getPath());
        System.out.println("DECODED " + d.getWidth() + " " + Integer.toHexString(d.getPixel(1, 1)));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout c = a.findViewById(R.id.containerL);
        System.out.println("ROWS " + c.getChildCount());
    }
}
