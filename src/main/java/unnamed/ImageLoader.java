/*
 * Loads images into ImageViews from a memory cache, a disk cache or the network, running the slow
 * paths on a pool of five threads. display shows a cached bitmap at once, or shows a placeholder
 * and queues a LoadTask. The task reads or downloads the disk file, decodes a downscaled bitmap,
 * caches it in memory and posts a BitmapSetter to the Handler's thread. viewUrls holds the last
 * url requested for each view. isViewReused checks it before loading, before posting and before
 * setting, so an image meant for a view's earlier url is dropped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoader {

    MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let views that are no longer referenced drop out; the map is synchronized because
     * pool threads read it while display writes to it.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Created on the constructor's thread, so BitmapSetter runs on that thread's looper; construct
     * the loader on the UI thread.
     */
    Handler handler=new Handler();
    DiskCache diskCache;
    ExecutorService executor;

    public ImageLoader(Context context){
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
    }

    public void display(String url, ImageView imageView, int defaultResId){
        if(url!=null && url.length()>0) {
            url = url.replace("https://", "http://");
            // Recording the url before any cache check makes this the view's current request,
            // which invalidates loads still running for its previous url.
            viewUrls.put(imageView, url);
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(defaultResId);
                queueLoad(url, imageView);
            }
        }else imageView.setImageResource(defaultResId);
    }

    private void queueLoad(String url, ImageView imageView){
        ImageRequest request = new ImageRequest(url, imageView);
        executor.submit(new LoadTask(request));
    }

    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        // The disk file is tried first; decodeFile returns null when the file does not exist yet,
        // which triggers the download into that same file.
        File file = diskCache.getFile(url);

        bitmap = decodeFile(file);
        if(bitmap == null){
            try {
                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = AppConstants.TIMEOUT_MESSAGE * 15;
                // 2000 * 15 gives 30,000 ms for both the connection and the read timeout.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = AppConstants.TIMEOUT_MESSAGE * 15;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpUriRequest request = new HttpGet(url);
                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                OutputStream os = new FileOutputStream(file);
                copyStream(is, os);
                os.close();
                is.close();
                httpClient.getConnectionManager().shutdown();
                bitmap = decodeFile(file);
                AppUtils.addThumbCacheFile(String.valueOf(url.hashCode()));
            } catch (Throwable ex){
                AppUtils.showDebugTrace(ex);
                // Any failure yields null; running out of memory also empties the memory cache,
                // freeing bitmaps for later loads.
                if(ex instanceof OutOfMemoryError)
                    memoryCache.clear();
                bitmap = null;
            }
        }
        return bitmap;
    }

    private Bitmap decodeFile(File file) {
        Bitmap b = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Halve both sides while each half stays at least IMAGE_MAX_SIZE
            int scale = 1;
            int IMAGE_MAX_SIZE = 70;
            int width = o.outWidth;
            int height = o.outHeight;
            // Example: 500x300 halves to 250x150 (scale 2) and then 125x75 (scale 4); the next
            // halves, 62x37, fall below 70, so inSampleSize is 4. Unreadable bounds leave sizes of
            // -1 and a scale of 1.
            while (width / 2 >= IMAGE_MAX_SIZE && height / 2 >= IMAGE_MAX_SIZE) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(file);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e){
            AppUtils.showDebugTrace(e);
        }
        // A missing file is a normal cache miss and returns null without a trace.
        return b;
    }

    public static void copyStream(InputStream is, OutputStream os){
        final int buffer_size = 1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                // Copies in 1 KB chunks until end of stream; any exception stops the copy silently
                // and leaves partial output, and neither stream is closed here.
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }

    class BitmapSetter implements Runnable {
        Bitmap bitmap;
        ImageRequest request;
        public BitmapSetter(Bitmap b, ImageRequest r){
            this.bitmap = b;
            this.request = r;
        }

        @Override
        public void run() {
            // Checked again on the handler thread because the view may have been rebound after the
            // task posted; a null bitmap leaves the placeholder.
            if(!isViewReused(request)){
                if(bitmap!=null)
                    request.imageView.setImageBitmap(bitmap);
            }
        }
    }

    class ImageRequest{
        public String url;
        public ImageView imageView;

        public ImageRequest(String url, ImageView imageView){
            this.url=url;
            this.imageView=imageView;
        }
    }

    class LoadTask implements Runnable{
        ImageRequest request;
        LoadTask(ImageRequest request){
            this.request=request;
        }

        @Override
        public void run() {
            try{
                // Skips the load if the view was rebound while queued; after loading, the bitmap
                // is still cached even when the second check drops it.
                if(isViewReused(request))
                    return;
                Bitmap bmp = loadBitmap(request.url);
                memoryCache.put(request.url, bmp);
                if(isViewReused(request))
                    return;
                BitmapSetter bd = new BitmapSetter(bmp, request);
                handler.post(bd);
            }catch(Throwable th){
                AppUtils.showDebugTrace(th);
            }
        }
    }

    boolean isViewReused(ImageRequest request){
        String url_image = viewUrls.get(request.imageView);
        // A missing entry also counts as reused, so a view whose mapping is gone receives nothing.
        return url_image == null || !url_image.equals(request.url);
    }
}
