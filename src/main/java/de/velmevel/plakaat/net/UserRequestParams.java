/*
 * Holds request parameter types for the user calls: fetching a profile by uid, updating profile
 * fields, registering with a device id, logging out and logging in. Objects come only from the
 * static create methods because the constructors are private, and optional values are then set by
 * chained add calls. Jackson serializes the public payload fields and skips the three client-side
 * flags kept in the shared base.
 */
package de.velmevel.plakaat.net;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class UserRequestParams {

	/**
	 * REQ is the concrete subclass, so addShowLoadingMsg and the other base setters return that
	 * type and can be chained with subclass methods such as addFirstName.
	 */
	@JsonIgnoreProperties({"showLoadingMsg", "forced", "onErrorMsg"})
	private abstract static class BaseRequestParams<REQ> {

		@JsonIgnore
		public boolean showLoadingMsg;

		@JsonIgnore
		public boolean forced;

		@JsonIgnore
		public String onErrorMsg;

		@SuppressWarnings("unchecked")
		public REQ addShowLoadingMsg(final boolean showLoadingMsg) {
			this.showLoadingMsg = showLoadingMsg;
			return (REQ) this;
		}

		@SuppressWarnings("unchecked")
		public REQ addForced(final boolean forced) {
			this.forced = forced;
			return (REQ) this;
		}

		@SuppressWarnings("unchecked")
		public REQ addOnErrorMsg(final String onErrorMsg) {
			this.onErrorMsg = onErrorMsg;
			return (REQ) this;
		}
	}

	public static class GetProfileParams extends BaseRequestParams<GetProfileParams> {
		public Long uid;

		private GetProfileParams() {
			// private constructor
		}

		public static GetProfileParams create(final Long uid) {
			GetProfileParams requestParams = new GetProfileParams();
			requestParams.uid = uid;
			return requestParams;
		}
	}

	/**
	 * Starts with all six fields null; callers set only the fields they want to change through the
	 * add methods, each of which returns this.
	 */
	public static class UpdateProfileParams extends BaseRequestParams<UpdateProfileParams> {
		public String deviceToken;
		public String firstName;
		public String language;
		public String lastName;
		public String mail;
		public String phone;

		private UpdateProfileParams() {
			// private constructor
		}

		public static UpdateProfileParams create() {
			UpdateProfileParams requestParams = new UpdateProfileParams();
			return requestParams;
		}

		public UpdateProfileParams addDeviceToken(final String deviceToken) {
			this.deviceToken = deviceToken;
			return this;
		}

		public UpdateProfileParams addFirstName(final String firstName) {
			this.firstName = firstName;
			return this;
		}

		public UpdateProfileParams addLanguage(final String language) {
			this.language = language;
			return this;
		}

		public UpdateProfileParams addLastName(final String lastName) {
			this.lastName = lastName;
			return this;
		}

		public UpdateProfileParams addMail(final String mail) {
			this.mail = mail;
			return this;
		}

		public UpdateProfileParams addPhone(final String phone) {
			this.phone = phone;
			return this;
		}
	}

	public static class RegisterViaDeviceIdParams extends BaseRequestParams<RegisterViaDeviceIdParams> {
		public String deviceIdRequiredParam;
		public String language;

		private RegisterViaDeviceIdParams() {
			// private constructor
		}

		/**
		 * Both values must be passed to create, since this type has no add methods of its own.
		 */
		public static RegisterViaDeviceIdParams create(final String deviceIdRequiredParam,
													   final String language) {

			RegisterViaDeviceIdParams requestParams = new RegisterViaDeviceIdParams();
			requestParams.deviceIdRequiredParam = deviceIdRequiredParam;
			requestParams.language = language;

			return requestParams;
		}
	}

	/**
	 * Has no payload fields of its own; only the base flags can be set on it.
	 */
	public static class LogoutParams extends BaseRequestParams<LogoutParams> {

		private LogoutParams() {
			// private constructor
		}

		public static LogoutParams create() {

			LogoutParams requestParams = new LogoutParams();

			return requestParams;
		}
	}

	public static class LoginParams extends BaseRequestParams<LoginParams> {

		public String emailOrPhoneOrDeviceId;
		public String passwort;

		private LoginParams() {
			// private constructor
		}

		/**
		 * Stores both arguments exactly as passed, with no null or format checks.
		 */
		public static LoginParams create(final String emailOrPhoneOrDeviceId,
										 final String passwort) {

			LoginParams requestParams = new LoginParams();
			requestParams.emailOrPhoneOrDeviceId = emailOrPhoneOrDeviceId;
			requestParams.passwort = passwort;

			return requestParams;
		}
	}

}
