// Stand-in for Tencent Cloud COS SDK (outside code): one upload, run on its own thread: checks the credentials, copies the file to
// <bucket folder>/<cosPath> and answers its file URL and MD5 eTag. The outcome waits for the
// result listener when it comes first.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

public class COSXMLUploadTask {
    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
    }

    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private final String srcPath;
    private CosXmlResultListener resultListener;
    private TransferStateListener stateListener;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private boolean done;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
    }

    void start() {
        new Thread(this::run, "cos-upload").start();
    }

    private void run() {
        state(TransferState.IN_PROGRESS);
        CosXmlResult r = null;
        CosXmlClientException error = null;
        try {
            service.credentialProvider.getCredentials();
            // This stub copies the file into a local bucket folder and answers a file: URI, unlike
            // the COS SDK, which uploads it to the storage service.
            File dest = new File(CosXmlSimpleService.bucketDir(request.bucket), request.cosPath);
            dest.getParentFile().mkdirs();
            Files.copy(new File(srcPath).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            COSXMLUploadTaskResult ok = new COSXMLUploadTaskResult();
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(dest.toPath()));
            ok.eTag = "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"";
            ok.accessUrl = dest.getAbsoluteFile().toURI().toString();
            r = ok;
        } catch (Exception e) {
            error = new CosXmlClientException(10000, e.toString());
        }
        state(error == null ? TransferState.COMPLETED : TransferState.FAILED);
        CosXmlResultListener listener;
        synchronized (this) {
            result = r;
            clientException = error;
            done = true;
            listener = resultListener;
        }
        deliver(listener);
    }

    private void deliver(CosXmlResultListener listener) {
        if (listener == null) {
            return;
        }
        if (clientException != null) {
            // Every failure here is client code 10000 with a null service exception, unlike the
            // COS SDK, which reports errors from the service as CosXmlServiceException.
            listener.onFail(request, clientException, (CosXmlServiceException) null);
        } else {
            listener.onSuccess(request, result);
        }
    }

    private void state(TransferState state) {
        TransferStateListener l;
        synchronized (this) {
            l = stateListener;
        }
        if (l != null) {
            l.onStateChanged(state);
        }
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean deliverNow;
        synchronized (this) {
            resultListener = listener;
            deliverNow = done;
        }
        if (deliverNow) {
            deliver(listener);
        }
    }

    public synchronized void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }
}
