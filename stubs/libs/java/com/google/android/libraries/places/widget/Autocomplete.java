// Stand-in for Places' autocomplete entry point: builds the request Intent and reads the Place/Status that whoever answers the request put in the result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    /** Action of the request Intent; whoever answers it finishes with a result Intent holding EXTRA_PLACE (RESULT_OK) or EXTRA_STATUS (AutocompleteActivity.RESULT_ERROR). */
    public static final String ACTION = "com.google.android.libraries.places.AUTOCOMPLETE";
    /** Request: the names of the asked Place.Field values (ArrayList of String). */
    public static final String EXTRA_FIELDS = "places/fields";
    /** Request: the AutocompleteActivityMode name. */
    public static final String EXTRA_MODE = "places/mode";
    /** Result: the picked Place (Parcelable). */
    public static final String EXTRA_PLACE = "places/selected_place";
    /** Result: a com.google.android.gms.common.api.Status (Parcelable). */
    public static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        Status status = intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "No status in the autocomplete result");
    }

    public static class IntentBuilder {

        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            if (fields != null) {
                for (Place.Field f : fields) {
                    names.add(f.name());
                }
            }
            Intent intent = new Intent(ACTION);
            intent.putStringArrayListExtra(EXTRA_FIELDS, names);
            intent.putExtra(EXTRA_MODE, mode == null ? null : mode.name());
            return intent;
        }
    }
}
