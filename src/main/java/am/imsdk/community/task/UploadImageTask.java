/*
 * Compresses one Bitmap to JPEG on a background thread. Then, in onPostExecute on the UI thread,
 * it starts a FileUploadTask with the bytes and a 60-second timeout. The progress, failure and
 * completion listeners all receive this task, and through its task field they reach the
 * CreateTopicTask. Only the first bitmap passed to execute is compressed.
 */
package am.imsdk.community.task;

import am.imsdk.action.upload.FileUploadTask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class UploadImageTask extends AsyncTask {

    /**
     * Package-private so the upload listeners can reach the CreateTopicTask that owns this upload.
     */
    CreateTopicTask task;
    UploadImageTask(CreateTopicTask task) {
        super();
        this.task = task;
    }


    @Override
    protected final Object doInBackground(Object... params) {
        return compressToJpeg((Bitmap[])params);
    }


    @Override
    protected final void onPostExecute(Object data) {
        byte[] jpegBytes = (byte[]) data;
        super.onPostExecute (jpegBytes);

        final FileUploadTask uploadTask = new FileUploadTask();
        uploadTask.fileData = jpegBytes;
        // Each image upload gets 60 seconds; a timeout reaches UploadFailListener only if
        // FileUploadTask reports it as a failure.
        uploadTask.timeoutSeconds = 60L;
        uploadTask.progressListener = new UploadProgressListener(this);
        uploadTask.failedListener = new UploadFailListener(this);
        uploadTask.doneEndListener = new UploadDoneListener(this, uploadTask);
        uploadTask.start();
    }


    private static byte[] compressToJpeg(Bitmap... subjects) {
        Bitmap bitmap = subjects[0];
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 50 on the 0 to 100 scale, trading image quality for smaller uploads.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] jpegBytes = baos.toByteArray();
// close stream.
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jpegBytes;
    }
}
