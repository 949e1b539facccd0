package us.zalbelix.david.authc4j.windows.provider;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.Arrays;
import java.util.List;

/**
 * Structure that contains information about a particular user account.
 */
class USER_INFO_10 extends Structure {

	/** The usri10_name. */
	public WString usri10_name;

	/** The usri10_comment. */
	public WString usri10_comment;

	/** The usri10_usr_comment. */
	public WString usri10_usr_comment;

	/** The usri10_full_name. */
	public WString usri10_full_name;

	/**
	 * Instantiates a new user info.
	 */
	public USER_INFO_10() {
	}

	/**
	 * Instantiates and reads a new user info.
	 *
	 * @param memory
	 *            the memory
	 */
	public USER_INFO_10(final Pointer memory) {
		// Wraps memory that already exists, such as a buffer returned by NetUserEnum, instead of
		// allocating new memory.
		super(memory);
		// Copies the native fields into the Java fields straight away.
		this.read();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sun.jna.Structure#getFieldOrder()
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List getFieldOrder() {
		// The order must match the native level 10 layout; any change would shift every field
		// read.
		return Arrays.asList(new String[] { "usri10_name", "usri10_comment", "usri10_usr_comment", "usri10_full_name" });
	}
}
