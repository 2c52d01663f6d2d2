package utils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body that streams a file and reports the cumulative byte count after each chunk.
 */
public class CountingFileRequestBody extends RequestBody {

    /**
     * Chunk size in bytes. A smaller value means more flushes and more progress callbacks.
     */
    private static final int SEGMENT_SIZE = 2048;

    // File to be transferred.
    private final File file;
    // Listener to track the progress of the file transfer.
    private final ProgressListener listener;
    // MIME type of the file content.
    private final String contentType;

    // Constructor to initialize the file, content type, and progress listener.
    public CountingFileRequestBody(final File file, final String contentType, final ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    // Returns the size of the file as the content length.
    @Override
    public long contentLength() {
        // Gives 0 for a missing file, and writeTo then throws when opening it.
        return file.length();
    }

    // Returns the MediaType of the file content.
    @Override
    public MediaType contentType() {
        // In OkHttp 3, parse returns null for a malformed type string, and the body then has no
        // content type.
        return MediaType.parse(contentType);
    }

    // Writes the file content to the BufferedSink and reports the progress.
    @Override
    public void writeTo(final BufferedSink sink) throws IOException {
        Source source = null; // Source to read from the file.

        try {
            // Open a source for the file.
            source = Okio.source(file);
            long total = 0; // Track the total bytes transferred.
            long read;      // Store the number of bytes read in each iteration.

            // Read the file in segments and write them to the sink.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read; // Update the total bytes transferred.
                // Flushing each chunk makes progress follow bytes passed downstream rather than
                // bytes sitting in the buffer.
                sink.flush();  // Flush the sink buffer to ensure data is written.
                // Called on the writing thread; a null listener throws here.
                listener.transferred(total); // Notify the listener of the progress.
            }
        } finally {
            // Close the source to release resources.
            if (source != null) {
                // Only the file source is closed. The sink belongs to the caller.
                source.close();
            }
        }
    }

    // Interface to listen for progress updates during file transfer.
    public interface ProgressListener {
        void transferred(long num); // Called with the number of bytes transferred so far.
    }
}
