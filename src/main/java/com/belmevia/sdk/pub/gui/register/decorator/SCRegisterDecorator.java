/*
 * Copies the register form's model values into its view widgets. decorate first checks that the
 * controller and its data are not null, then fills email, first name, last name, password and
 * country in that order. Each per-field hook reads one getter from the data and passes it to
 * setText with the matching view-holder item. The retype hook is empty and decorate never calls
 * it, so the retype field is not filled here.
 */
package com.belmevia.sdk.pub.gui.register.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterController;

public class SCRegisterDecorator extends SCBaseDecorator<IRegisterController> implements IRegisterDecorator {


    @Override
    public void onDecorateCountry(IRegisterController controller) {
        setText(controller.getViewHolder().getItemChooseCountry(), controller.getData().getCountry());
    }

    @Override
    public void onDecorateEmail(IRegisterController controller) {
        setText(controller.getViewHolder().getItemEditEmail(), controller.getData().getEmail());
    }

    @Override
    public void onDecorateFirstname(IRegisterController controller) {
        setText(controller.getViewHolder().getItemEditFirstname(), controller.getData().getFirstName());
    }

    @Override
    public void onDecorateLastname(IRegisterController controller) {
        setText(controller.getViewHolder().getItemEditLastname(), controller.getData().getLastName());
    }

    @Override
    public void onDecoratePassword(IRegisterController controller) {
        setText(controller.getViewHolder().getItemEditPassword(), controller.getData().getPassword());
    }

    @Override
    public void onDecoratePasswordRetype(IRegisterController controller) {

    }

    @Override
    public void decorate(IRegisterController controller) {
        // A null controller or null data leaves every field untouched instead of failing on the
        // getters below.
        if(controller != null && controller.getData() != null) {
            onDecorateEmail(controller);
            onDecorateFirstname(controller);
            onDecorateLastname(controller);
            onDecoratePassword(controller);
            onDecorateCountry(controller);
        }
    }
}
