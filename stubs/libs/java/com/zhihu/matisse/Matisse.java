// Stand-in for Matisse (com.zhihu.matisse): entry point of the image picker, handing over to the system's picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * {@code Matisse.from(activity).choose(types)…forResult(requestCode)} opens the system's image
 * picker ({@link Intent#ACTION_GET_CONTENT}) for a result; {@link #obtainResult(Intent)} reads the
 * picked Uris from the Intent returned to {@code onActivityResult}.
 */
public final class Matisse {

    /** Key of the picked Uris in a result Intent built by a picker of this library's own. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final WeakReference<Activity> mActivity;

    private Matisse(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    /**
     * The Uris picked: those under {@link #EXTRA_RESULT_SELECTION}, else the Intent's clip data
     * (several picks), else its data Uri (one pick). Empty for a null Intent.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        ArrayList<Uri> selection = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (selection != null) {
            result.addAll(selection);
            return result;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    result.add(uri);
                }
            }
            return result;
        }
        if (data.getData() != null) {
            result.add(data.getData());
        }
        return result;
    }
}
