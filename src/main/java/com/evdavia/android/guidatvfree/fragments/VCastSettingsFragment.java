/*
 * Hosts the logged-in VCast menu inside the VCast base fragment, titled "Impostazioni VCast" with
 * no subtitle; each createContentFragment call returns a new VCastLoggedMenuFragment.
 */
package com.evdavia.android.guidatvfree.fragments;

import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.vcast.fragments.VCastBaseFragment;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastLoggedMenuFragment;

public class VCastSettingsFragment extends VCastBaseFragment {
	
	public String getSubtitle() {
		return null;
	}
	
	@Override
	public String getTitle() {
		return "Impostazioni VCast";
	}
	
	@Override
	protected Fragment createContentFragment() {
		return new VCastLoggedMenuFragment();
	}
}
