/*
 * A list of CollectBean entries held under the name praiseList.
 */
package com.garteno.sdgb.entity.center;

import java.util.List;

public class CollectListBean {

	private List<CollectBean> praiseList;

	public List<CollectBean> getPraiseList() {
		return praiseList;
	}

}
