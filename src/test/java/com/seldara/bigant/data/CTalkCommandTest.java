/*
 * Encodes a command with GetSendData and decodes it with LoadData on a second instance. The name,
 * both parameters, a property and the content must come back unchanged, even with spaces, mixed
 * line endings and percent signs in them.
 */
package com.seldara.bigant.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CTalkCommandTest {

	@Test
	public void parametersAndPropertiesWithSeparatorsSurviveTheWire() {
		CTalkCommand sent = new CTalkCommand(0);
		sent.m_strCmdName = "MSG";
		sent.AddParam("two words");
		// Both a bare \n and a \r\n, plus a trailing percent sign, must come back byte for byte.
		sent.AddParam("line1\nline2\r\n100%");
		sent.AddProp("Subject", "a b\nc %20 d");
		sent.SetContent("body text");

		CTalkCommand received = new CTalkCommand(0);
		received.LoadData(sent.GetSendData());

		// LoadDataIsOK is checked first, so a decoding failure shows up as such instead of as a
		// wrong field.
		assertTrue(received.LoadDataIsOK());
		assertEquals("MSG", received.GetCmdName());
		assertEquals("two words", received.GetParam(0));
		assertEquals("line1\nline2\r\n100%", received.GetParam(1));
		assertEquals("a b\nc %20 d", received.GetPropData("Subject"));
		assertEquals("body text", received.GetContent());
	}
}
