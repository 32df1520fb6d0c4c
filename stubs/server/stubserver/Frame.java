// Stand-in for the IM, document and file servers the client talks to: a text frame of their
// protocol. Frames are built and read with the app's own CTalkCommand and BTTextUtil.
package stubserver;

import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTTextUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Frame {
	final String name;
	final List<String> params = new ArrayList<>();
	final List<String[]> props = new ArrayList<>();
	byte[] body;

	Frame(String name, Object... params) {
		this.name = name;
		for (Object p : params)
			this.params.add(String.valueOf(p));
	}

	Frame prop(String key, Object value) {
		props.add(new String[] { key, value == null ? "" : String.valueOf(value) });
		return this;
	}

	Frame body(String text) {
		return body(text.getBytes(StandardCharsets.UTF_8));
	}

	Frame body(byte[] bytes) {
		body = bytes;
		return this;
	}

	/** Type 0 (IM) and 2 (file) through CTalkCommand; type 1 (documents) in GB2312. */
	byte[] bytes(int type) {
		if (type == 1) {
			StringBuilder sb = new StringBuilder(name);
			for (String p : params)
				sb.append(' ').append(BTTextUtil.EnCodeString(p));
			sb.append('\n');
			for (String[] p : props)
				sb.append(p[0]).append(':').append(BTTextUtil.EnCodeString(p[1])).append('\n');
			if (body != null && body.length > 0)
				sb.append("content-length:").append(body.length).append('\n');
			sb.append('\n');
			byte[] head = sb.toString().getBytes(Charset.forName("GB2312"));
			return body == null ? head : concat(head, body);
		}
		CTalkCommand cmd = new CTalkCommand(type);
		cmd.m_strCmdName = name;
		for (String p : params)
			cmd.AddParam(p);
		for (String[] p : props)
			cmd.AddProp(p[0], p[1]);
		if (body != null && body.length > 0)
			cmd.SetContent(body);
		CDataBuffer data = cmd.GetSendData();
		return Arrays.copyOf(data.m_Buffer, data.GetLength());
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** The body of a received command, exactly content-length bytes. */
	static byte[] body(CTalkCommand cmd) {
		int len = cmd.GetContentLen();
		byte[] all = cmd.getByteContent();
		return all == null ? new byte[0] : Arrays.copyOf(all, Math.min(len, all.length));
	}

	static String xml(String s) {
		return BTTextUtil.EncodeXmlString(s);
	}
}
