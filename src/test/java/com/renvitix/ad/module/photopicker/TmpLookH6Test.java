package com.renvitix.ad.module.photopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import com.renvitix.ad.base.activity.BSingleCFrgmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpLookH6Test {
    @Test
    public void look() throws Exception {
        ArrayList<String> d = new ArrayList<String>();
        d.add("/x/b.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSingleCFrgmentActivity.class)
                .putExtra("__cls_name_", CPhotoPickerFragment.class.getName())
                .putStringArrayListExtra("data", d).putExtra("limit", 8).putExtra("__bgcolor_", 0xFF3F51B5);
        android.content.ContentValues v = new android.content.ContentValues();
        for (int i=0;i<5;i++){ v.put("_display_name","i"+i+".jpg"); RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);}
        FragmentActivity a = Robolectric.buildActivity(BSingleCFrgmentActivity.class, intent).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/h6_picker.png"));
    }
}
