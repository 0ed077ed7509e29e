/*
 * The detail answer: BaseResult's return code plus the parsed MV, which is null when none came.
 */
package com.iflytek.kuyin.bizmvbase.http.mvdetail;

import com.iflytek.corebusiness.model.mv.MvDetail;
import com.iflytek.lib.http.result.BaseResult;

public class QueryMvDetailResult extends BaseResult {
    public MvDetail mvDetail;
}
