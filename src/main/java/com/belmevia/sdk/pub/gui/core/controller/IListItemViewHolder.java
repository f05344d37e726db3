package com.belmevia.sdk.pub.gui.core.controller;

public interface IListItemViewHolder extends IViewHolder {
}
