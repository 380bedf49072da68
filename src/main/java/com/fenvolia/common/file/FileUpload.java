/*
 * Sends one HTTP request whose body is a JSON object, raw bytes from a subclass-supplied input, or
 * both as a multipart/related message, and returns the reply wrapped in an
 * ActionFireResultPayload. Callers fill the per-instance UploadArgs from getArgs() and pass them
 * to uploadFile. uploadFile either hands the work to a FileUploadJob and blocks for its result, or
 * validates the input, opens the connection and writes the body. When the input length is known,
 * writeOutput runs twice: a dry pass that only counts UTF-8 bytes to fix the streaming length,
 * then the real write. Subclasses supply validation, the input stream and its length.
 */
package com.fenvolia.common.file;

import android.annotation.TargetApi;

import com.fenvolia.common.App;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ProgressCallback;
import com.fenvolia.common.callbacks.ResultRegistry;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.ActionFireResultPayload;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.log.ActivityLogTabs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FileUpload<TInput> {
    /**
     * Marks the edges between parts; the same literal goes into the Content-Type header and into
     * every separator line of the body.
     */
    private final static String boundary = "fileuploadMOTHERFOCKERMUAHAHA";
    private final static String BOUNDARY_START = "--" + boundary;
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    /**
     * The header quotes the boundary, while the separator lines in the body use it bare after a
     * leading "--".
     */
    private static void setMultipartHeader(HttpURLConnection connection) {
        connection.setRequestProperty(CONTENT_TYPE_HEADER, "multipart/related; boundary=\"" + boundary + "\"");
    }

    private void setJsonContentType(HttpURLConnection connection) {
        connection.setRequestProperty(CONTENT_TYPE_HEADER, "application/json" + (addCharsetUtf8()?"; charset=utf-8":""));
    }

    /**
     * Subclasses return true to append a UTF-8 charset to the JSON Content-Type; the default sends
     * plain application/json.
     */
    protected boolean addCharsetUtf8(){
        return false;
    }

    /**
     * Writes the JSON part as its header line, a blank line, the JSON and two newlines, and
     * returns the byte count so the dry pass can size the whole body.
     */
    private static long writeMultipartBody(String json, OutputStream outputStream, boolean dryWrite) throws IOException {
        long length = 0;
        length+=writeBody("Content-Type: application/json; charset=UTF-8\n", outputStream, dryWrite);
        length+=writeBody("\n" + json + "\n\n",  outputStream, dryWrite);
        return length;
    }

    /**
     * Ends the message with a newline and the boundary followed by "--", which is the multipart
     * end marker.
     */
    private static long writeBoundaryEnd(OutputStream outputStream, boolean dryWrite) throws IOException {
        return writeBody("\n--" + boundary + "--", outputStream, dryWrite);
    }

    private static long writeNewBoundaryStart(OutputStream outputStream, boolean dryWrite) throws IOException {
        return writeBody("--" + boundary + "\n", outputStream, dryWrite);
    }


    /**
     * Every piece of the body passes through here, so the dry pass and the real pass count exactly
     * the same bytes. The count is in UTF-8 bytes, not chars, so "é" adds 2. With dryWrite true
     * the stream is never touched and may be null.
     */
    protected static long writeBody(String body, OutputStream outputStream, boolean dryWrite) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        if (!dryWrite) {
            outputStream.write(bytes);
        }
        return bytes.length;
    }

    /**
     * Request settings with chainable setters. Each setter returns the raw type, so a chain loses
     * the result type parameter. Because this is an inner class, input uses the outer TInput.
     */
    public class UploadArgs<T> {
        private String url;
        private String authToken;
        private Object body;
        private ProgressCallback<Long, Long> progressListener;
        private TInput input;
        private String method;
        private Class<T> resultClass;
        private boolean inBackground;
        private ResultRegistry<String, ActionFireResultPayload> resultMap;

        public Class<T> getResultClass() {
            return resultClass;
        }

        public UploadArgs setResultClass(Class<T> resultClass) {
            this.resultClass = resultClass;
            return this;

        }

        public String getUrl() {
            return url;
        }

        public UploadArgs setUrl(String url) {
            this.url = url;
            return this;

        }

        public String getAuthToken() {
            return authToken;
        }

        public UploadArgs setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;

        }

        public Object getBody() {
            return body;
        }

        public UploadArgs setBody(Object body) {
            this.body = body;
            return this;

        }

        public ProgressCallback<Long, Long> getProgressListener() {
            return progressListener;
        }

        public UploadArgs setProgressListener(ProgressCallback<Long, Long> progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public TInput getInput() {
            return input;
        }

        public UploadArgs setInput(TInput input) {
            this.input = input;
            return this;
        }

        public String getMethod() {
            return method;
        }

        public UploadArgs setMethod(String method) {
            this.method = method;
            return this;
        }

        public boolean isInBackground() {
            return inBackground;
        }

        public UploadArgs setInBackground(boolean inBackground) {
            this.inBackground = inBackground;
            return this;
        }

        public ResultRegistry<String, ActionFireResultPayload> getResultMap() {
            return resultMap;
        }

        public UploadArgs setResultMap(ResultRegistry<String, ActionFireResultPayload> resultMap) {
            this.resultMap = resultMap;
            return this;
        }
    }

    /**
     * One args object per uploader, created on first request and then reused, so values set on it
     * carry into later requests from this instance; FileUploadJob reads this same object.
     */
    private UploadArgs args;
    public <T> UploadArgs<T> getArgs(){
        if(args==null){
            args = new UploadArgs<>();
        }
        return args;
    }

    public enum HttpMethod {
        GET, POST, DELETE, PUT
    }

    /**
     * Runs the request on the calling thread and blocks until the reply arrives, or, with
     * inBackground, queues a job and blocks until that job sends its result. Server errors come
     * back as a failed payload rather than an exception; only failures while building the URL,
     * opening the connection or writing the body escape as IOException.
     */
    @TargetApi(19)
    public <T> ActionFireResultPayload<T> uploadFile(UploadArgs<T> uploadArgs) throws IOException {
        // The job uploads from this instance's stored args, not from the uploadArgs passed in, so
        // a background request needs the object from getArgs(). The job sends its payload under
        // the same "FILEUPLOADEDFROMJOB" key passed here.
        if(uploadArgs.isInBackground()){
            App.getJobManager().addJobInBackground(new FileUploadJob(this));
            try {
                return Util.waitForResult(App.getInstance(), "FILEUPLOADEDFROMJOB", ActionFireResultPayload.class, uploadArgs.getResultMap());
            } catch (Exception e) {
                // Any failure while waiting becomes a failed payload instead of an exception.
                return new ActionFireResultPayload<>(false, "output", "Error getting file upload result: " + e.toString());
            }
        }
        TInput input = uploadArgs.getInput();
        // Validation runs only when there is file input; a JSON-only request skips it.
        if (input != null) {
            ActionFireResult validInput = isValidInput(input);
            if (!validInput.success) {
                return new ActionFireResultPayload<>(false, validInput.errorMessage, validInput.errorMessage);
            }
        }
        URL url = new URL(uploadArgs.getUrl());
        String authToken = uploadArgs.getAuthToken();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        Util.prepareConnection(url, conn);
        String method = uploadArgs.getMethod();
        // The method defaults to POST when none is set.
        conn.setRequestMethod(method != null ? method : "POST");
        // Output is enabled only when there is something to write; with neither body nor input,
        // writeOutput writes nothing and never opens the stream.
        conn.setDoOutput(uploadArgs.getBody() != null || input != null);
        if (authToken != null) {
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }
        // The fixed length is set only when the input reports a length and the device is at API 19
        // or later, where the long overload of setFixedLengthStreamingMode exists. The dry pass
        // counts every byte, separators and JSON included. A total of 0 leaves the connection in
        // its default mode.
        if ((input != null) && getInputLength(input) != null) {
            if (AndroidVersion.isAtLeast(19)) {
                Long totalLength = writeOutput(uploadArgs, input, conn, true);
                if (totalLength != 0) {
                    conn.setFixedLengthStreamingMode(totalLength);
                }
            }
        }
        // writeOutput sets the Content-Type before it opens the output stream, because request
        // headers can't change once the stream is open.
        writeOutput(uploadArgs, input, conn, false);

        ActionFireResultPayload<T> result;
        try {
            // HttpURLConnection throws here for an error status, which sends control to the catch
            // below.
            String response = Util.readString(conn.getInputStream());
            ActivityLogTabs.log(App.getInstance(), "Response: " + response, true, AppResources.StringIds.config_system_logs);

            // A String result class gets the raw reply unparsed, any other class is parsed from
            // JSON, and with no class the payload only reports success.
            Class<T> resultClass = uploadArgs.getResultClass();
            if (resultClass != null) {
                if (resultClass.equals(String.class)) {
                    result = new ActionFireResultPayload<>(true, null, null, (T) response);
                } else {
                    T output = JsonHelper.getInstance().fromJson(response, resultClass);
                    result = new ActionFireResultPayload<T>(true, output);
                }
            } else {
                result = new ActionFireResultPayload<T>(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = e.toString();

            // The server's error body, when there is one, replaces the exception text as the
            // message.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream != null) {
                try {
                    errorMessage = Util.readString(errorStream);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            result = new ActionFireResultPayload<T>(false, errorMessage, errorMessage);
        }
        return result;
    }

    // With justGetLength set nothing is written; only the length of the request body is computed
    private <T> long writeOutput(UploadArgs<T> uploadArgs, TInput input, HttpURLConnection conn, boolean justGetLength) throws IOException {
        Long totalLength = 0L;

        Object body = uploadArgs.getBody();
        // Three shapes: body plus input gives a multipart message with the JSON part first and the
        // file second; body alone is sent as JSON; input alone is sent as raw bytes.
        if (body != null) {
            if (input != null) {
                setMultipartHeader(conn);

                // In the dry pass the resource is null; try-with-resources skips closing a null
                // resource, and no write reaches it.
                try (OutputStream outputStream = justGetLength ? null : conn.getOutputStream()) {
                    // For a boundary of B bytes, JSON of J bytes and a file of F bytes, the pieces
                    // add up to (B+3) + 46 + (J+3) + (B+3) + 40 + F + (B+5), that is 3B + J + F +
                    // 100.
                    totalLength += writeNewBoundaryStart(outputStream, justGetLength);
                    totalLength += writeMultipartBody(JsonHelper.getInstance().toJson(body), outputStream, justGetLength);

                    totalLength += writeNewBoundaryStart(outputStream, justGetLength);
                    totalLength += writeMultipartFile(input, outputStream, uploadArgs.getProgressListener(), justGetLength);

                    totalLength += writeBoundaryEnd(outputStream, justGetLength);
                }
            } else {
                setJsonContentType(conn);
                try (OutputStream outputStream = justGetLength ? null : conn.getOutputStream()) {
                    totalLength += writeBody(JsonHelper.getInstance().toJson(body), outputStream, justGetLength);
                }

            }
        } else if (input != null) {
            setMultipartHeader(conn);
            // This second call replaces the multipart Content-Type, so requests with input alone
            // go out as application/octet-stream.
            conn.setRequestProperty(CONTENT_TYPE_HEADER, "application/octet-stream");


            try (OutputStream outputStream = justGetLength ? null : conn.getOutputStream()) {
                totalLength += writeFile(input, outputStream, uploadArgs.getProgressListener(), justGetLength);
            }

        }
        return totalLength;
    }

    /**
     * The file part is its header line and a blank line followed by the raw bytes; its count
     * relies on writeFile returning the input's stated length.
     */
    private long writeMultipartFile(TInput input, OutputStream outputStream, ProgressCallback<Long,Long> progressCallback, boolean justGetLength) throws IOException {
        long length = 0;
        length += writeBody("Content-Type: application/octet-stream\n\n", outputStream, justGetLength);
        length += writeFile(input, outputStream, progressCallback, justGetLength);
        return length;
    }

    /**
     * Copies the input in reads of up to 1024 bytes, flushing after each one, and reports progress
     * in KB. The returned value is the length getInputLength states, or 0 when that is null, never
     * the number of bytes actually read. The input stream is opened on every call, dry passes
     * included.
     */
    private long writeFile(TInput input, OutputStream outputStream, ProgressCallback<Long,Long> progressCallback, boolean justGetLength) throws IOException {
        try (InputStream inputStream = getInputStream(input)) {
            byte[] buffer = new byte[1024];

            long totalWritten = 0;

            Long inputLength = getInputLength(input);
            Long inputLengthInKb = null;
            Long onePercent = null;
            if (inputLength != null) {
                inputLengthInKb = inputLength / 1024;
                // Progress fires on every onePercent-th read counted from the first, where
                // onePercent is a twentieth of the size in KB but at least 100. A 10 MiB input has
                // 10240 KB, giving 512, so reports come at reads 0, 512, 1024 and so on. A 100 KB
                // input gets 100, so only read 0 reports before the end.
                onePercent = Math.max(inputLengthInKb / 20, 100L);
            }
            // A dry pass returns the stated length without reading the stream.
            if (!justGetLength) {

                int n = 0;

                while (true) {
                    int bytesRead = inputStream.read(buffer);
                    // read returns -1 at end of stream; 0 is also treated as the end.
                    if (bytesRead <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);
                    outputStream.flush();

                    totalWritten += bytesRead;
                    if (onePercent != null && (n % onePercent == 0)) {
                        if (progressCallback != null && inputLengthInKb != null) {
                            progressCallback.onProgress(totalWritten / 1024, inputLengthInKb);
                        }
                    }
                    n++;

                }
                // A final 100 of 100 is reported after every real copy, even when the size was
                // unknown.
                if (progressCallback != null) {
                    progressCallback.onProgress(100L, 100L);
                }
                return inputLength != null ? inputLength : 0;


            }

            return inputLength != null ? inputLength : 0;
        }
    }

    /**
     * Subclass hooks. A null length means unknown, which turns off both the percentage reports and
     * the fixed-length mode. writeFile closes each stream it gets from getInputStream.
     */
    protected abstract ActionFireResult isValidInput(TInput input);
    protected abstract InputStream getInputStream(TInput input) throws IOException;
    protected abstract Long getInputLength(TInput input);

}
