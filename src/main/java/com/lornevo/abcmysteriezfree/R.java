package com.lornevo.abcmysteriezfree;

public final class R
{
	public static final class drawable
	{
		public static final int facebook_icon=0x7f010000;
		public static final int icon=0x7f010001;
		public static final int zong=0x7f010002;
	}
	
	public static final class layout
	{
		public static final int main=0x7f020000;
	}
	
	public static final class string
	{
		public static final int app_name=0x7f030000;
		public static final int hello=0x7f030001;
		public static final int wnd_msg_1=0x7f030002;
		public static final int wnd_msg_2=0x7f030003;
	}
}
