/*
 * Checks the image picker overlay that ACTION_VOID_IMG_PICKER opens from a JSON of three labels,
 * and the picture it returns. The camera and photos labels start the capture or pick intents. A
 * good result is scaled to 100 by 100 pixels, PNG-encoded, Base64-wrapped and sent to
 * Native_Callback before "#$#10002". Cancel, a cancelled result or unreadable bytes close the
 * overlay and send nothing, and PickImageTool.is_pick tracks whether the overlay is up.
 */
package com.wd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.wd.base.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

public class PickImageToolTest extends UnityTestBase {
    /**
     * All three keys are needed; dropping photos, as aMissingLabelShowsNothing does, shows no
     * overlay.
     */
    private static final String LABELS = "{\"camera\":\"Camera\",\"cancel\":\"Cancel\",\"photos\":\"Photos\"}";

    private TextView label(int id) {
        return activity.findViewById(id);
    }

    /** The picture Unity hears under 10002, decoded. */
    private Bitmap pictureHeard() {
        // The character class includes newline because Base64.DEFAULT breaks its output into
        // lines.
        Matcher m = Pattern.compile("Native_Callback ([A-Za-z0-9+/=\\n]+)#\\$#10002").matcher(printed());
        assertTrue(m.find());
        byte[] png = Base64.decode(m.group(1), Base64.DEFAULT);
        // Bytes 1 to 3 of every PNG file spell "PNG", so this checks the encoding before decoding.
        assertEquals("PNG", new String(png, 1, 3));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void overlayShowsTheLabelsAndCancelClosesIt() {
        callVoid(AppUtils.ACTION_VOID_IMG_PICKER, LABELS);
        assertEquals("Camera", label(R.id.tv_camera).getText().toString());
        assertEquals("Cancel", label(R.id.tv_cancle).getText().toString());
        assertEquals("Photos", label(R.id.tv_chose).getText().toString());
        assertTrue(PickImageTool.getInstance().is_pick);

        label(R.id.tv_cancle).performClick();
        // The overlay is gone once its camera label can no longer be found.
        assertNull(activity.findViewById(R.id.tv_camera));
        assertFalse(PickImageTool.getInstance().is_pick);
        assertFalse(printed().contains("#$#10002"));
    }

    @Test
    public void aMissingLabelShowsNothing() {
        callVoid(AppUtils.ACTION_VOID_IMG_PICKER, "{\"camera\":\"Camera\",\"cancel\":\"Cancel\"}");
        assertNull(activity.findViewById(R.id.tv_camera));
        assertFalse(PickImageTool.getInstance().is_pick);
    }

    @Test
    public void aPickedPhotoComesBackAs100PxPng() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compressed to real PNG bytes so the content resolver hands the app a decodable 400 by
        // 300 image.
        photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));

        callVoid(AppUtils.ACTION_VOID_IMG_PICKER, LABELS);
        label(R.id.tv_chose).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries the image only as the content Uri registered above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Bitmap heard = pictureHeard();
        assertEquals(100, heard.getWidth());
        // A 400 by 300 photo comes back 100 by 100, so the scaling does not keep the aspect ratio.
        assertEquals(100, heard.getHeight());
        assertNull(activity.findViewById(R.id.tv_camera));
    }

    @Test
    public void aCameraThumbnailComesBackAs100PxPng() {
        callVoid(AppUtils.ACTION_VOID_IMG_PICKER, LABELS);
        label(R.id.tv_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera path reads a Bitmap from the "data" extra rather than a Uri.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, data);

        assertEquals(100, pictureHeard().getWidth());
        assertFalse(PickImageTool.getInstance().is_pick);
    }

    @Test
    public void aCancelledOrUnreadablePickClosesTheOverlayWithoutAnswer() {
        callVoid(AppUtils.ACTION_VOID_IMG_PICKER, LABELS);
        label(R.id.tv_chose).performClick();
        // A cancelled result with no data must still remove the overlay.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertNull(activity.findViewById(R.id.tv_camera));

        // Without this Robolectric decodes any bytes as a bitmap, so the unreadable case would not
        // be unreadable.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri uri = Uri.parse("content://media/external/images/media/8");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("not a picture".getBytes()));
        callVoid(AppUtils.ACTION_VOID_IMG_PICKER, LABELS);
        label(R.id.tv_chose).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));

        assertNull(activity.findViewById(R.id.tv_camera));
        assertFalse(printed().contains("#$#10002"));
    }
}
