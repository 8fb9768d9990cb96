// Stand-in for Places' client; Places.createClient gives one answering from the device's last known location.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    /** Fails with an ApiException when there is no location permission or last known location. */
    Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request);
}
