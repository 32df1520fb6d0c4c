/*
 * Round-trips a message body through the BTF builder and parser. A text, a file and an image item
 * are added and written to XML. The string constructor parses that XML back, and the test checks
 * each item's fields, including text that XML has to escape.
 */
package com.seldara.bigant.btf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigAntBTFManagerTest {

	@Test
	public void bodyWithTextFileAndImageParsesBackIntoItsItems() {
		BigAntBTFManager built = new BigAntBTFManager();
		// The quotes, angle brackets and ampersand all need escaping in XML, so equality after
		// parsing shows that the writer escapes them and the parser restores them.
		built.addText("hello <world> & \"you\"");
		built.addFile("a&b report.doc", 1234, 1, "{guid-1}", "127.0.0.1:6663", 0);
		built.addImage(2, "{img-guid}");
		String xml = built.toBTFXml();

		BigAntBTFManager parsed = new BigAntBTFManager(xml);
		List items = parsed.getItemList();
		// Items come back in the order they were added: index 0 is the text, 1 is the file and 2
		// is the image.
		assertEquals(3, items.size());
		assertEquals("hello <world> & \"you\"", ((BigAntBTFText) items.get(0)).mContent);
		BigAntBTFFile file = (BigAntBTFFile) items.get(1);
		assertEquals("a&b report.doc", file.mName);
		assertEquals(1234, file.mSize);
		assertEquals("{guid-1}", file.mFileInfos);
		assertEquals("127.0.0.1:6663", file.mFSHost);
		assertEquals("{img-guid}", ((BigAntBTFImage) items.get(2)).mFileGUID);
		assertTrue(parsed.hasFileItem());
		assertTrue(parsed.hasImageItem());
		// writing twice gives the same body
		assertEquals(xml, parsed.toBTFXml());
	}
}
