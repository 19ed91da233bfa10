/*
 * Groups parameter objects for image requests. Each is made by a static create with its required
 * value and refined with chained add* setters; the base class's display flags carry @JsonIgnore
 * and are listed in @JsonIgnoreProperties, so Jackson serialization carries only the request
 * fields. The self-referencing type parameter lets base setters return the concrete type, so
 * DeleteImageParams.create(7L).addForced(true).addOnErrorMsg(msg) still yields a
 * DeleteImageParams.
 */
package de.velmevel.plakaat.net;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class ImageRequestParams
{

	@JsonIgnoreProperties(
	{ "showLoadingMsg", "forced", "onErrorMsg" })
	private abstract static class RequestParamsBase<REQ>
	{

		@JsonIgnore
		public boolean showLoadingMsg;
		@JsonIgnore
		public boolean forced;
		@JsonIgnore
		public String onErrorMsg;

		// The unchecked cast holds because each subclass passes itself as REQ; a subclass naming
		// another type would get a ClassCastException where the result is used.
		@SuppressWarnings("unchecked")
		public REQ addShowLoadingMsg(boolean showLoadingMsg)
		{
			this.showLoadingMsg = showLoadingMsg;
			return (REQ) this;
		}

		@SuppressWarnings("unchecked")
		public REQ addForced(boolean forced)
		{
			this.forced = forced;
			return (REQ) this;
		}

		@SuppressWarnings("unchecked")
		public REQ addOnErrorMsg(String onErrorMsg)
		{
			this.onErrorMsg = onErrorMsg;
			return (REQ) this;
		}
	}

	public static class DeleteImageParams extends RequestParamsBase<DeleteImageParams>
	{
		public Long imageUid;

		/**
		 * Private so that instances come only from create.
		 */
		private DeleteImageParams()
		{
		}

		public static DeleteImageParams create(Long imageUid)
		{
			DeleteImageParams result = new DeleteImageParams();
			result.imageUid = imageUid;

			return result;
		}
	}

	public static class GetUserImageParams extends RequestParamsBase<GetUserImageParams>
	{
		public Long imageUid;

		private GetUserImageParams()
		{
		}

		public static GetUserImageParams create(Long imageUid)
		{
			GetUserImageParams result = new GetUserImageParams();
			result.imageUid = imageUid;

			return result;
		}
	}

	public static class RecognizeImageViaImageParams extends RequestParamsBase<RecognizeImageViaImageParams>
	{
		/**
		 * The array passed to create is stored as is, not copied, so later changes by the caller
		 * show up here.
		 */
		public byte[] data;
		/**
		 * The location, accuracy, uuid and timestamp fields stay null unless their add* setter is
		 * called.
		 */
		public Double altitude;
		public Double horizontalAccuracy;
		public String /* ImageUUID */imageUuid;
		public Double latitude;
		public Double longitude;
		public Long timestamp;
		public Double verticalAccuracy;

		private RecognizeImageViaImageParams()
		{
		}

		public static RecognizeImageViaImageParams create(byte[] data)
		{
			RecognizeImageViaImageParams result = new RecognizeImageViaImageParams();
			result.data = data;

			return result;
		}

		public RecognizeImageViaImageParams addAltitude(Double altitude)
		{
			this.altitude = altitude;

			return this;
		}

		public RecognizeImageViaImageParams addHorizontalAccuracy(Double horizontalAccuracy)
		{
			this.horizontalAccuracy = horizontalAccuracy;

			return this;
		}

		public RecognizeImageViaImageParams addImageUuid(String imageUuid)
		{
			this.imageUuid = imageUuid;

			return this;
		}

		public RecognizeImageViaImageParams addLatitude(Double latitude)
		{
			this.latitude = latitude;

			return this;
		}

		public RecognizeImageViaImageParams addLongitude(Double longitude)
		{
			this.longitude = longitude;

			return this;
		}

		public RecognizeImageViaImageParams addTimestamp(Long timestamp)
		{
			this.timestamp = timestamp;

			return this;
		}

		public RecognizeImageViaImageParams addVerticalAccuracy(Double verticalAccuracy)
		{
			this.verticalAccuracy = verticalAccuracy;

			return this;
		}

	}
}
