/*
 * Writes a user record to a Parcel and reads it back through CREATOR, then checks that the copy
 * equals the original and that equals notices a changed field.
 */
package com.seldara.bigant.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BTUserItemInformationTest {

	@Test
	public void aCopyFromAParcelEqualsItsOriginalUntilAFieldDiffers() {
		BTUserItemInformation info = new BTUserItemInformation();
		info.setEmail("bob@corp.example");
		info.setMobile("555-0101");
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// The read must start from the beginning of the written data, so the position is rewound
		// before createFromParcel.
		parcel.setDataPosition(0);
		BTUserItemInformation copy = (BTUserItemInformation) BTUserItemInformation.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(info, copy);
		// Changing only the mobile number on the copy must break equality, so equals compares that
		// field.
		copy.setMobile("555-0102");
		assertNotEquals(info, copy);
	}
}
