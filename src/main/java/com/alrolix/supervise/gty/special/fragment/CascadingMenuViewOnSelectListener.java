package com.alrolix.supervise.gty.special.fragment;

import com.alrolix.supervise.gty.special.bean.AreaInfo;

import java.util.List;

/**
 * Callback that receives the list of AreaInfo values from a selection.
 */
public interface CascadingMenuViewOnSelectListener {    
	  
    public void getValue(List<AreaInfo> values);    
  
}
