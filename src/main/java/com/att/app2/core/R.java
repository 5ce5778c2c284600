package com.att.app2.core;

public final class R {

	private R() {

	}

	public static final class string {

		public static final int app_name = 2131755465;
		public static final int hard_locked = 2131756327;
		public static final int installation_incomplete_error = 2131756379;
		public static final int invalid_id = 2131756387;
		public static final int invalid_request = 2131756388;
		public static final int logged_in_header = 2131756452;
		public static final int password_dirty = 2131756683;
		public static final int session_expired = 2131756879;
		public static final int session_timeout = 2131756880;
		public static final int soft_locked = 2131756940;
		public static final int t_guard_general_failure = 2131757019;
		public static final int timeout_error = 2131757227;
		public static final int unknown_error = 2131757260;

		private string() {
		}

	}

}
