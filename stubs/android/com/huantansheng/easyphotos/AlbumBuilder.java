// Stands for EasyPhotos' AlbumBuilder: opens the system picker or camera from a headless fragment and hands the answer to the SelectCallback.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class AlbumBuilder {
    private static final String TAG = "easyphotos.pick";
    private final Activity activity;
    private final boolean camera;
    private int count = 1;
    private String fileProviderAuthority;

    AlbumBuilder(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /**
     * The system picker has no puzzle menu to show or hide.
     */
    public AlbumBuilder setPuzzleMenu(boolean shouldShow) {
        return this;
    }

    public AlbumBuilder setCount(int selectorMaxCount) {
        count = selectorMaxCount;
        return this;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

    /**
     * The activity must be a FragmentActivity: the answer comes back to a headless fragment added to it.
     */
    public void start(SelectCallback callback) {
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        PickFragment fragment = (PickFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PickFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.callback = callback;
        if (camera) {
            fragment.openCamera(fileProviderAuthority);
        } else {
            fragment.openAlbum(count);
        }
    }

    public static class PickFragment extends Fragment {
        private static final int REQUEST_ALBUM = 1;
        private static final int REQUEST_CAMERA = 2;
        SelectCallback callback;
        private int count = 1;
        private File cameraFile;
        private Uri cameraUri;

        void openAlbum(int maxCount) {
            count = maxCount;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
            open(intent, REQUEST_ALBUM);
        }

        /**
         * The camera writes into a new file in the cache folder, shared with it under the given authority.
         */
        void openCamera(String authority) {
            cameraFile = newFile();
            cameraUri = FileProvider.getUriForFile(requireContext(), authority, cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            open(intent, REQUEST_CAMERA);
        }

        private void open(Intent intent, int requestCode) {
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                callback.onCancel();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (callback == null) {
                return;
            }
            ArrayList<Photo> photos = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
                photos.add(new Photo(cameraFile.getPath(), cameraUri));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    // The system picker sets no upper limit, so picks past count are dropped here,
                    // whereas EasyPhotos' own album stops the user at the limit; with count 2 and
                    // four images chosen, only the first two come back.
                    for (int i = 0; i < clip.getItemCount() && photos.size() < count; i++) {
                        photos.add(toPhoto(clip.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    photos.add(toPhoto(data.getData()));
                }
            }
            if (photos.isEmpty()) {
                callback.onCancel();
            } else {
                // isOriginal is always false, as the system picker has no original-image switch
                // like the one in EasyPhotos' album.
                callback.onResult(photos, false);
            }
        }

        /**
         * A content Uri is copied into a file, so that path names a real file; a failed copy leaves no file there.
         */
        private Photo toPhoto(Uri uri) {
            if ("file".equals(uri.getScheme())) {
                return new Photo(uri.getPath(), uri);
            }
            File file = newFile();
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                FileUtils.copyInputStreamToFile(in, file);
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
            return new Photo(file.getPath(), uri);
        }

        private File newFile() {
            return new File(requireContext().getCacheDir(), "IMG_" + System.nanoTime() + ".jpg");
        }
    }
}
