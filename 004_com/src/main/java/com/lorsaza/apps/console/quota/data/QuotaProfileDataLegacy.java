/*
 * Adds session, upload and download bucket attachment to the quota profiles that extend it. Each
 * three-argument method checks the time frame number, looks the bucket up by id, checks that the
 * bucket's kind fits, then binds it to the first attachment of the service that has the matching
 * type and reports it to the attachment list. Each two-argument form passes -1, meaning no time
 * frame. A bad frame number, a bucket of the wrong kind, or a service without an attachment of the
 * needed type ends in QuotaDataException.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

public
abstract class QuotaProfileDataLegacy extends QuotaProfileData {

    protected QuotaProfileDataLegacy(QuotaServiceAttachmentList attachemntList, Policy policy) {
        super(attachemntList, policy);
    }

    public void attachSessionBucket(Service service, int sessionBucket) throws QuotaDataException {
        attachSessionBucket(service, sessionBucket, -1);
    }
    
    /**
     * serviceFrameNum must be -1 or 0 to 3; for example 3 binds to the last frame and 4 throws.
     */
    public void attachSessionBucket(Service service, int sessionBucket, int serviceFrameNum) throws QuotaDataException {
        if (serviceFrameNum != -1 && (serviceFrameNum < 0 || serviceFrameNum > 3)) {
            throw new QuotaDataException("(attachSessionBucket) illegal parameter: service time farme num:" + serviceFrameNum);
        }
        
        // The cast needs getBucketById to return a QuotaBucketDataLegacy for this id.
        QuotaBucketDataLegacy bucket = (QuotaBucketDataLegacy)getBucketById(sessionBucket);
        // Session attachments accept only session-type buckets.
        if (!bucket.isSessionType()) {
            throw new QuotaDataException("(attachSessionBucket)" +
                    "Trying to attach service sessions to none session type bucket. service: " + service + ",bucket:" + bucket);
        }

        QuotaServiceAttachment[] arr = myAttachmentList.getAttachment(service);
        // Skips attachments of other types and stops at the first SESSION one, so one attachment
        // at most changes per call.
        for (int i = 0; i < arr.length; i++) {
            QuotaServiceAttachmentLegacy attach = (QuotaServiceAttachmentLegacy)arr[i];
            if (attach.myType == QuotaServiceAttachmentLegacy.Type.SESSION) {
                if (serviceFrameNum == -1) {
                    attach.attachBucket(bucket);
                } else {
                    attach.attachBucket(bucket, serviceFrameNum);                
                }
                myAttachmentList.attached(attach);
                return;
            }
        }
        throw new QuotaDataException("(attachSessionBucket) failed to attach (none existing in list). service: " + service + ",bucket:" + bucket);        
    }

    public void attachUpBucket(Service service, int sessionBucket) throws QuotaDataException {
        attachUpBucket(service, sessionBucket, -1);
    }

    public void attachUpBucket(Service service, int sessionBucket, int serviceFrameNum) throws QuotaDataException {
        if (serviceFrameNum != -1 && (serviceFrameNum < 0 || serviceFrameNum > 3)) {
            throw new QuotaDataException("(attachSessionBucket) illegal parameter: service time farme num:" + serviceFrameNum);
        }
        
        QuotaBucketDataLegacy bucket = (QuotaBucketDataLegacy)getBucketById(sessionBucket);
        // Upload accepts only buckets that are not session-type, the reverse of the session check.
        if (bucket.isSessionType()) {
            throw new QuotaDataException("(attachSessionBucket)" +
                    "Trying to attach service upload to none l3 bytes type bucket. service: " + service + ",bucket:" + bucket);
        }

        QuotaServiceAttachment[] arr = myAttachmentList.getAttachment(service);
        for (int i = 0; i < arr.length; i++) {
            QuotaServiceAttachmentLegacy attach = (QuotaServiceAttachmentLegacy)arr[i];
            // Same scan as for sessions, matching UPLOAD attachments only.
            if (attach.myType == QuotaServiceAttachmentLegacy.Type.UPLOAD) {
                if (serviceFrameNum == -1) {
                    attach.attachBucket(bucket);
                } else {
                    attach.attachBucket(bucket, serviceFrameNum);                
                }
                myAttachmentList.attached(attach);
                return;
            }
        }
        throw new QuotaDataException("(attachSessionBucket) failed to attach (none existing in list). service: " + service + ",bucket:" + bucket);        
    }

    public void attachDownBucket(Service service, int sessionBucket) throws QuotaDataException {
        attachDownBucket(service, sessionBucket, -1);
    }

    public void attachDownBucket(Service service, int sessionBucket, int serviceFrameNum) throws QuotaDataException {
        if (serviceFrameNum != -1 && (serviceFrameNum < 0 || serviceFrameNum > 3)) {
            throw new QuotaDataException("(attachSessionBucket) illegal parameter: service time farme num:" + serviceFrameNum);
        }
        
        QuotaBucketDataLegacy bucket = (QuotaBucketDataLegacy)getBucketById(sessionBucket);
        // Download, like upload, rejects session-type buckets.
        if (bucket.isSessionType()) {
            throw new QuotaDataException("(attachSessionBucket)" +
                    "Trying to attach service download to none L3Bytes type bucket. service: " + service + ",bucket:" + bucket);
        }

        QuotaServiceAttachment[] arr = myAttachmentList.getAttachment(service);
        for (int i = 0; i < arr.length; i++) {
            QuotaServiceAttachmentLegacy attach = (QuotaServiceAttachmentLegacy)arr[i];
            // Matches DOWNLOAD attachments only; the first one found takes the bucket.
            if (attach.myType == QuotaServiceAttachmentLegacy.Type.DOWNLOAD) {
                if (serviceFrameNum == -1) {
                    attach.attachBucket(bucket);
                } else {
                    attach.attachBucket(bucket, serviceFrameNum);                
                }
                myAttachmentList.attached(attach);
                return;
            }
        }
        throw new QuotaDataException("(attachSessionBucket) failed to attach (none existing in list). service: " + service + ",bucket:" + bucket);        
    }

}
