package com.dalrira.utils.update.compon;

import com.dalrira.utils.update.common.Callback;

/**
 * interface combine {@link Callback} and given scope to UpdateBundle and UpdateFlow
 */
public interface UpdateObserver extends Callback<UpdateFlow, UpdateBundle> {}
