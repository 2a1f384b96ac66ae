/*
 * Shows a three-button overlay over the Unity activity and returns the chosen image to Unity as
 * Base64 PNG. startPicture attaches the overlay and sets is_pick; the buttons start the camera or
 * gallery with startActivityForResult, or remove the overlay. AppActivity forwards results only
 * while is_pick is true, and onActivityResult decodes the image, shrinks it, sends it under
 * ACTION_BACK_IMG_PICKER and then removes the overlay. One instance at a time is reachable through
 * getInstance(), and the bitmap field holds the last image between calls.
 */
package com.wd.app;

import static android.app.Activity.RESULT_OK;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wd.base.BaseActivity;
import com.wd.base.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class PickImageTool implements View.OnClickListener {
    public static String TAG = "[Android_PickImage]";
    /**
     * True from the moment the overlay is attached until dismissView removes it; AppActivity
     * checks it before forwarding results.
     */
    public boolean is_pick = false;

    private static PickImageTool singleInstance;
    private Intent intent;
    private Bitmap bitmap;
    private View contentView;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells gallery results from
     * camera results by these values.
     */
    private int SELECT_PICTURE = 0;
    private int SELECT_CAMER = 1;
    private BaseActivity mActivity = null;

    public static PickImageTool getInstance() {
        return singleInstance;
    }

    /**
     * Must run before getInstance() is used; each call replaces the shared instance and the
     * activity used for launching.
     */
    public void onCreate(BaseActivity activity) {
        singleInstance = this;
        this.mActivity = activity;
    }

    /**
     * param is a JSON object with "camera", "cancel" and "photos" labels. It is parsed on every
     * call, so malformed JSON shows nothing, but the labels are set only when the view is first
     * inflated, and later calls keep the first texts.
     */
    public void startPicture(String param) {
        try {
            //3格数据 分别是 拍照、取消、相册
            JSONObject jsObj = new JSONObject(param);
            if (contentView == null) {
                contentView = LayoutInflater.from(mActivity).inflate(R.layout.picture_pick,null);
                //注册
                TextView tv_camera = contentView.findViewById(R.id.tv_camera);
                TextView tv_cancle = contentView.findViewById(R.id.tv_cancle);
                TextView tv_chose = contentView.findViewById(R.id.tv_chose);

                tv_camera.setText(jsObj.getString("camera"));
                tv_cancle.setText(jsObj.getString("cancel"));
                tv_chose.setText(jsObj.getString("photos"));
                
                tv_camera.setOnClickListener(this);
                tv_cancle.setOnClickListener(this);
                tv_chose.setOnClickListener(this);
            }
            // Attaching only when the view has no parent keeps a second call from adding it twice.
            if (contentView.getParent() == null) {
                AppActivity.shared().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
                is_pick = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "获取地址多语言解析失败");
        }
    }

    /**
     * 相机
     */
    public void startCamera() {
        try {
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            this.intent = intentCamera;
            // Launched from mActivity while startPhoto uses AppActivity.shared(); both results
            // come back through AppActivity.onActivityResult.
            mActivity.startActivityForResult(intentCamera, SELECT_CAMER);
        }
        catch (Exception e) {

        }
    }

    /**
     * 相册
     */
    public void startPhoto() {
        try {
            // Opens the gallery on external images; if launching throws, the exception is
            // swallowed and the overlay stays.
            Intent intentPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            AppActivity.shared().startActivityForResult(intentPhoto, SELECT_PICTURE);
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_camera) {
            startCamera();
        } else if (id == R.id.tv_chose) {
            startPhoto();
        } else if (id == R.id.tv_cancle) {//取消
            dismissView();
        }
    }

    /**
     * 回调事件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code skips both branches and only dismisses the overlay.
        if (requestCode == SELECT_PICTURE) {
            if (resultCode==RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    Log.d(TAG, "获取图片数据失败，相册");
                }
                else {
                    if (data.getData()!=null) {
                        try {
                            //获取数据
                            ContentResolver cr = mActivity.getContentResolver();
                            // The previous image is recycled before the next decode, so only one
                            // full-size bitmap is held.
                            if(bitmap!=null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                            InputStream in = cr.openInputStream(uri);
                            bitmap = BitmapFactory.decodeStream(in);
                            in.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A picture that cannot be opened or decoded leaves bitmap null and sends
                        // nothing.
                        if (bitmap == null) {
                            Log.d(TAG, "获取图片数据失败，相册");
                        } else {
                            // scaleImage forces 100 by 100 pixels whatever the source shape, so a
                            // 4000 by 3000 photo becomes a squeezed square.
                            scaleImage();
                            Log.d(TAG, "获取图片数据完成，相册");
                            mActivity.unityCallback(bitmapToBase64(bitmap), AppUtils.ACTION_BACK_IMG_PICKER);
                        }
                    } else {
                        Log.d(TAG, "获取图片数据失败，相册");
                    }
                }

            } else {
                Log.d(TAG, "没有照片，相册");
            }
        }
        else if (requestCode == SELECT_CAMER) {
            if (resultCode == RESULT_OK) {
                // Without a content URI the camera's small preview bitmap from the "data" extra is
                // used; with one, the full image is loaded through the content resolver.
                if (data.getData() == null) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                    scaleImage();
                    Log.d(TAG, "获取图片数据完成，相机, 1");
                    mActivity.unityCallback(bitmapToBase64(bitmap), AppUtils.ACTION_BACK_IMG_PICKER);
                }
                else {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(AppActivity.shared().getContentResolver(), data.getData());
                        scaleImage();
                        Log.d(TAG, "获取图片数据完成，相机, 2");
                        mActivity.unityCallback(bitmapToBase64(bitmap), AppUtils.ACTION_BACK_IMG_PICKER);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "获取图片数据失败，相机");
                    }
                }
            } else {
                Log.d(TAG, "没有照片，相机");
            }
        }

        // Runs after success, failure and cancel alike, so the overlay closes after every
        // forwarded result.
        dismissView();

    }

    /**
     * 压缩图片，与后期只要缩略图达到的效果一致
     * 不过怎样都要注意加载到堆内存的效率，尽量少用
     */
    private void scaleImage() {
        //图片太大有可能导致内存溢出
        bitmap = Bitmap.createScaledBitmap(bitmap,100,100,true);
    }
    
    /** 将Bitmap转换成Base64 */
    private static String bitmapToBase64(Bitmap bitmap) {

        // Stays null when bitmap is null, and that null is what reaches Unity.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect; the output size
                // comes from the 100 by 100 scaling.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT flags wrap the output with line breaks, so the receiver must accept
                // newlines inside the string.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void dismissView() {
        // Does nothing unless the overlay was attached, so repeated calls are harmless.
        if (is_pick) {
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if (vg != null) {
                vg.removeView(contentView);
            }
            is_pick = false;
        }
    }
}
