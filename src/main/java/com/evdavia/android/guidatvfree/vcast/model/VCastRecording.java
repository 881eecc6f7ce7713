/*
 * Models one recording with server fields plus local download fields, and derives a numeric result
 * state from the server status string. When downloadPath is set, the recording counts as local,
 * and getResultStatus, isSuccess and getStatus use downloadStatus instead, with the same STATE
 * constants. setStatus and setError keep resultStatus and reUploadable in step with their strings,
 * so status and error should be changed through them rather than assigned directly.
 */
package com.evdavia.android.guidatvfree.vcast.model;

import com.evdavia.android.guidatvfree.model.TvChannel;

import java.util.Date;

public class VCastRecording {
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_INPROGRESS = 3;
	
	public String id;
	public String description;
	public int size;
	public String fileId;
	public String format;
	public String resolution;
	public String storageId;
	public String channelId;
	public Date startDate;
	public Date endDate;
	public String status;
	public String error;
	public boolean reUploadable;
	
	public String headerText = null;
	public TvChannel channel = null;
	public String downloadPath = null;
	public long downloadId = 0;
	public int downloadStatus = 0;
	public String playerURL = null;
	public String downloadURL = null;
	
	public int resultStatus;
	
	/**
	 * Builds an instance whose only set field is headerText; every other field keeps its default.
	 */
	public static VCastRecording getHeaderObject(String text) {
		VCastRecording rec = new VCastRecording();
		rec.headerText = text;
		return rec;
	}
	/**
	 * Null gives UNKNOWN, UPLOADED gives SUCCESS and FAILED gives ERROR. Any other string, such as
	 * RESERVED, counts as in progress.
	 */
	private int resultStatusFromStatus(String s) {
		if (s == null) return STATE_UNKNOWN;
		if (s.compareTo("UPLOADED") == 0) return STATE_SUCCESS;
		if (s.compareTo("FAILED") == 0) return STATE_ERROR;
		return STATE_INPROGRESS;
	}
	
	public boolean isInProgress() {
		return getResultStatus() == STATE_INPROGRESS;
	}
	public boolean isSuccess() {
		if (isLocal())
			return downloadStatus == STATE_SUCCESS;
		return getResultStatus() == STATE_SUCCESS; 
	}
	public boolean isLocal() {
		return downloadPath != null;
	}
	/**
	 * Deletion is refused while the status is null, AGGREGATED or PROCESSING.
	 */
	public boolean canBeDeleted() {
		return (status != null && status.compareTo("AGGREGATED") != 0 && status.compareTo("PROCESSING") != 0);
	}
	public boolean canChooseStorage() {
		return (status != null && status.compareTo("FAILED") != 0 && storageId == null);
	}
	public boolean isReUploadable() {
		return reUploadable;
	}
	public int getResultStatus() {
		return isLocal() ? downloadStatus : resultStatus;
	}
	/**
	 * For a local recording, an in-progress or unlisted download state falls back to the server
	 * status text.
	 */
	public String getStatus() {
		if (isLocal()) {
			switch (downloadStatus) {
			case STATE_UNKNOWN:
				return "-";
			case STATE_SUCCESS:
				return "Download completato";
			case STATE_ERROR:
				return "Errore durante il download";
			default:
				return status;
			} 
		} else {
			return status;
		}
	}
	public void setStatus(String s) {
		status = s;
		resultStatus = resultStatusFromStatus(s);
	}
	public void setError(String s) {
		error = s;
		// The flag is only ever raised, never cleared, so a later different error leaves it true.
		if (s != null && 
			(s.compareTo("MISSING_SPACE") == 0 || s.compareTo("MISSING_STORAGE") == 0 || s.compareTo("CLOUD_INVALID_CREDENTIAL") == 0)) {
			reUploadable = true;
		}
	}
	public String getStatusMessage() {
		if (status == null) return "";
		// A FAILED recording with a known error gets the error-specific text. With no error or an
		// unknown one, it falls through to the generic failed text below. An unrecognised status
		// gives an empty string.
		if (status.compareTo("FAILED") == 0 && error != null) {
			if (error.compareTo("MISSING_SPACE") == 0) return "Spazio su cloud insufficiente";
			if (error.compareTo("CONVERSION_ERROR") == 0) return "Conversione del file fallita";
			if (error.compareTo("MISSING_STORAGE") == 0) return "Nessun cloud selezionato";
			if (error.compareTo("EXPIRED_REC") == 0) return "Scaduto tempo per l'upload su cloud";
			if (error.compareTo("CLOUD_INVALID_CREDENTIAL") == 0) return "Credenziali del cloud errate";
			if (error.compareTo("UPLOAD_FAILED") == 0) return "Errore di sistema";
			if (error.compareTo("MISSING_SPACE") == 0) return "Spazio su Cloud insufficiente";
		}
		if (status.compareTo("RESERVED") == 0) return "Rec prenotata";
		if (status.compareTo("AGGREGATED") == 0) return "Registrazione in corso";
		if (status.compareTo("PROCESSING") == 0) return "Rec in conversione";
		if (status.compareTo("READY") == 0) return "Rec in attesa di upload";
		if (status.compareTo("ERROR") == 0) return "Rec in corso";
		if (status.compareTo("UPLOADING") == 0) return "Upload in corso";
		if (status.compareTo("UPLOADED") == 0) return "Rec caricata su cloud";
		if (status.compareTo("CANCELED") == 0) return "Rec annullata";
		if (status.compareTo("CANCELED_AFTER_UPLOAD") == 0) return "Rec annullata dopo upload";
		if (status.compareTo("FAILED") == 0) return "Rec fallita";
		return "";
	}
}
