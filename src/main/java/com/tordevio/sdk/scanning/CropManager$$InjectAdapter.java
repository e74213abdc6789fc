/*
 * Gives Dagger a members-only binding for CropManager: attach looks up the IConfig binding through
 * the linker, getDependencies reports it as a member-injection dependency, and injectMembers
 * writes its value into the mConfig field of an existing CropManager.
 */
package com.tordevio.sdk.scanning;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CropManager$$InjectAdapter extends Binding<CropManager> implements MembersInjector<CropManager>
{
    private Binding<IConfig> mConfig;

    public CropManager$$InjectAdapter()
    {
        // The null provide key means this binding only fills fields of an instance built
        // elsewhere, as CropManager takes a Rect in its constructor.
        super(null, "members/com.tordevio.sdk.scanning.CropManager", false, com.tordevio.sdk.scanning.CropManager.class);
    }

    @Override
    public void attach(Linker linker)
    {
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", com.tordevio.sdk.scanning.CropManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(mConfig);
    }

    @Override
    public void injectMembers(CropManager object)
    {
        object.mConfig = mConfig.get();
    }
}
