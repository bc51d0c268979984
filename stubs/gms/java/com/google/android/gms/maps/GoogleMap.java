/*
 * Stand-in for Google Play services (the device program and Google's servers), which this host
 * does not have: only the members the app calls. Not part of the app.
 */
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain renderer: the view lists each marker's title and snippet as text, and a long press on it
 * reports the LatLng under the pressed point, from the camera's centre and zoom (Web Mercator,
 * 256 dp per world at zoom 0).
 */
public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng centro = new LatLng(0, 0);
    private float zoom = 0;
    private float toqueX, toqueY;

    GoogleMap(TextView view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toqueX = event.getX();
                toqueY = event.getY();
                return false;
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        desenhar();
        return new Marker();
    }

    public void clear() {
        markers.clear();
        desenhar();
    }

    public void moveCamera(CameraUpdate update) {
        centro = update.target;
        zoom = update.zoom;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapLongClickListener(final OnMapLongClickListener listener) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onMapLongClick(pontoEm(toqueX, toqueY));
                return true;
            }
        });
    }

    private LatLng pontoEm(float x, float y) {
        double densidade = view.getResources().getDisplayMetrics().density;
        double mundo = 256 * Math.pow(2, zoom);
        double seno = Math.sin(Math.toRadians(centro.latitude));
        double cx = (centro.longitude + 180) / 360 * mundo + (x - view.getWidth() / 2.0) / densidade;
        double cy = (0.5 - Math.log((1 + seno) / (1 - seno)) / (4 * Math.PI)) * mundo
                + (y - view.getHeight() / 2.0) / densidade;
        double longitude = cx / mundo * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * cy / mundo))));
        return new LatLng(latitude, longitude);
    }

    private void desenhar() {
        StringBuilder texto = new StringBuilder();
        for (MarkerOptions marker : markers) {
            texto.append(marker.getTitle());
            if (marker.getSnippet() != null) {
                texto.append(" - ").append(marker.getSnippet());
            }
            texto.append('\n');
        }
        view.setText(texto);
    }
}
