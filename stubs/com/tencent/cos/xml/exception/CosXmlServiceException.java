// Stand-in for Tencent Cloud COS SDK (outside code): a failure answered by the storage service.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
}
