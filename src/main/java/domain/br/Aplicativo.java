/*
 * Sets up the shared ImageLoader once per process in Application.onCreate, so it is ready before
 * any activity asks it to display an image.
 */
package domain.br;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import domain.hangouttest.R;

/**
 * The app: sets ImageLoader up once, with the configuration Admin_evento_pesquisar_local builds,
 * before any list shows a cover.
 */
public class Aplicativo extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Any image request with an empty or null URI shows the camera drawable instead.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.camera)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .diskCacheFileCount(300)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
