/*
 * Holds the outcome of one server call: the response text, HTTP status, a numeric error code, a
 * Bundle for parsed results, and the request text with a class and a method name. Connection
 * builds its error results with the three-argument constructor, while CREATOR rebuilds parceled
 * copies through the seven-argument one. equals and hashCode both cover all seven fields, so two
 * results match only when every field matches.
 */
package com.solbenix.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SyberAppResults implements Parcelable {

	public String jsonResults;
	public int httpStatus;
	public int errorCode;
	public Bundle processedResults;
	public String request;
	public String class_name;
	public String method_name;

	/**
	 * Leaves every reference field null and both numbers 0, including processedResults, unlike the
	 * three-argument form.
	 */
	public SyberAppResults() {
	}

	public SyberAppResults(String JSONResults, int HTTPStatus, int ErrorCode) {
		super();
		this.jsonResults = JSONResults;
		this.httpStatus = HTTPStatus;
		this.errorCode = ErrorCode;
		// Starts with an empty Bundle so callers can add parsed results without a null check;
		// request, class_name and method_name stay null.
		this.processedResults = new Bundle();
	}

	public SyberAppResults(String jsonResults, int httpStatus, int errorCode,
						   Bundle processedResults,String request,String class_name,String method_name) {
		super();
		this.jsonResults = jsonResults;
		this.httpStatus = httpStatus;
		this.errorCode = errorCode;
		// The Bundle is stored as given and may be null; equals and hashCode both handle that
		// case.
		this.processedResults = processedResults;
		this.request =request;
		this.class_name= class_name;
		this.method_name=method_name;
	}
	public String getClass_name() {
		return class_name;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public String getJsonRequest() { return request; }

	public String getJsonResults() {
		return jsonResults;
	}

	public String getMethod_name() {
		return method_name;
	}

	public Bundle getProcessedResults() {
		return processedResults;
	}


	public void setClassName(String class_name) {
		this.class_name = class_name;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	public void setJsonRequest(String jsonRequest) { this.request = jsonRequest; }

	public void setJsonResults(String jsonResults) {
		this.jsonResults = jsonResults;
	}

	public void setMethodName(String method_name) {
		this.method_name = method_name;
	}

	public void setProcessedResults(Bundle processedResults) {
		this.processedResults = processedResults;
	}



	@Override
	public boolean equals(Object o) {

		if(this == o)
			return true;
		// Uses an exact class match rather than instanceof, so a subclass instance never equals a
		// SyberAppResults even when its fields are the same.
		if (o == null || SyberAppResults.class != o.getClass()) return false;
		SyberAppResults that = (SyberAppResults) o;

		if (httpStatus != that.httpStatus) return false;
		if (errorCode != that.errorCode) return false;
		// Each reference field is compared null-safely: two nulls match, but a null and a non-null
		// value do not.
		if ((jsonResults == null ? that.jsonResults != null : !jsonResults.equals(that.jsonResults))) return false;
		if(request!=null?!request.equals(that.request):that.request!=null) return false;
		if(class_name!=null?!class_name.equals(that.class_name):that.class_name!=null) return false;
		if(method_name!=null?!method_name.equals(that.method_name):that.method_name!=null) return false;
		return processedResults == null ? that.processedResults == null : processedResults.equals(that.processedResults);
	}

	@Override
	public int hashCode() {
		// Folds the same seven fields as equals with the multiply-by-31 step, so equal objects get
		// equal hashes. For example, null jsonResults, status 200 and code 0 give 0, then 200,
		// then 6200 before the Bundle step; later steps may overflow and wrap, as int arithmetic
		// does.
		int result = (jsonResults != null ? jsonResults.hashCode() : 0);
		result = 31 * result + httpStatus;
		result = 31 * result + (errorCode);
		result = 31 * result + (processedResults != null ? processedResults.hashCode() : 0);
		result=31*result+(request!=null?request.hashCode():0);
		result=31*result+(class_name!=null?class_name.hashCode():0);
		result=31*result+(method_name!=null?method_name.hashCode():0);
		return result;
	}

	@Override
	public String toString() {
		return "SyberAppResults{" +
				"jsonResults='" + jsonResults + '\'' +
				", httpStatus=" + httpStatus +
				", errorCode=" + errorCode +
				", processedResults=" + processedResults +
				", JsonRequest"+request+
				", JsonRequest"+class_name+
				", JsonRequest"+method_name+
				'}';
	}




	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This field order is the parcel layout; createFromParcel reads jsonResults, status, error
		// code, Bundle, request, class name and method name in the same sequence.
		dest.writeString(jsonResults);
		dest.writeInt(httpStatus);
		dest.writeInt(errorCode);
		dest.writeBundle(processedResults);
		dest.writeString(request);
		dest.writeString(class_name);
		dest.writeString(method_name);
	}

	public static final Parcelable.Creator<SyberAppResults> CREATOR = new Parcelable.Creator<SyberAppResults>() {
		@Override
		public SyberAppResults createFromParcel(Parcel in) {

			String jsonResults = in.readString();
			int httpStatus = in.readInt();
			int errorCode = in.readInt();
			// Passes this class's loader so Parcelable values stored inside the Bundle can be
			// instantiated when it is unpacked.
			Bundle processedResults = in.readBundle(SyberAppResults.class
					.getClassLoader());
			String request =  in.readString();
			String class_name = in.readString();
			String method_name = in.readString();
			// Rebuilds through the seven-argument constructor, so the Bundle read from the parcel
			// is kept instead of the fresh empty one the three-argument form would create.
			return new SyberAppResults(jsonResults, httpStatus, errorCode,
					processedResults,request,class_name,method_name);
		}

		@Override
		public SyberAppResults[] newArray(int size) {
			return new SyberAppResults[size];
		}
	};
}
