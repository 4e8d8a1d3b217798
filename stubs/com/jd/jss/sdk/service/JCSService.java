// Stand-in for the host's JD cloud storage (JSS) SDK: the object storage service.
package com.jd.jss.sdk.service;

import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.service.model.StorageObject;

public interface JCSService {

    /** Uploads the object's attached file into the bucket under the object's name. */
    void putObject(String bucketName, StorageObject object) throws ServiceException;

    /** The public URL of an object; expireSeconds 0 means it does not expire. */
    String createOutLink(String bucketName, String key, long expireSeconds);
}
