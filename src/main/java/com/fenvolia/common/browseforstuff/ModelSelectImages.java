/*
 * View model for a list of selected images held in an in-memory repository. handleIntent seeds the
 * repository from a SelectedImageList carried in the intent, and asks for an add when the list is
 * still empty. loadImages pushes the repository list to listSubject, and the edit option pushes
 * the chosen image to itemSubject. Observers of these two subjects react to both, and renamePath
 * writes a changed path back to the repository.
 */
package com.fenvolia.common.browseforstuff;

import android.app.Application;
import android.content.Intent;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;
import com.fenvolia.common.viewmodel.BaseViewModelImplAdapterMemory;
import com.fenvolia.common.viewmodel.ItemCollection;
import com.fenvolia.common.viewmodel.ItemOption;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ModelSelectImages extends BaseViewModelImplAdapterMemory<RepositorySelectImages, SelectedImageList, SelectedImage> {
    /**
     * Carries each image the user chooses to edit. A PublishSubject delivers only to observers
     * that are subscribed when the value is emitted.
     */
    private final io.reactivex.subjects.PublishSubject<SelectedImage> itemSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * A SingleSubject keeps only its first value, so only the first loadImages result reaches
     * observers and later ones are ignored.
     */
    private final io.reactivex.subjects.SingleSubject<SelectedImageList> listSubject = io.reactivex.subjects.SingleSubject.create();


    @Override
    public RepositorySelectImages createRepository() {
        return newRepository();
    }

    @Override
    public String itemName(SelectedImage value) {
        // The display name is the path text after "/", as computed by CommonKt.substringAfter.
        return value.getPathWithSeparator();
    }

    protected RepositorySelectImages newRepository() {
        return new RepositorySelectImages();
    }

    public final io.reactivex.subjects.PublishSubject<SelectedImage> getItemSubject() {
        return itemSubject;
    }

    public final io.reactivex.subjects.SingleSubject<SelectedImageList> getListSubject() {
        return listSubject;
    }

    public ModelSelectImages(Application app) {
        super(app);
    }

    public final void loadImages() {
        subscribeWith(getRepository().getList(false), new LoadImagesAction());
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Missing or unreadable data gives null, which leaves the repository as it was.
        final SelectedImageList fromIntent = Util.readFromIntent(intent, SelectedImageList.class);
        if (fromIntent != null) {
            getRepository().addAll(fromIntent, true);
        }

        // Runs after the intent's images are added, so the empty check sees them; only an empty
        // list triggers requestAdd.
        subscribeWith(getRepository().getList(false), new AddIfEmpty());
    }

    private class AddIfEmpty extends Lambda<Unit> implements Function1<SelectedImageList, Unit> {
        AddIfEmpty() {
            super(1);
        }

        public final void check(final SelectedImageList it) {
            if (it.size() == 0) {
                requestAdd();
            }
        }

        @Override
        public final Unit invoke(SelectedImageList it) {
            check(it);
            return Unit.INSTANCE;
        }
    }

    @Override
    public void setSelection(ItemCollection options) {
        super.setSelection(options);

        // Function object that forwards the tapped image to itemSubject.
        class EditAction extends Lambda<Unit> implements Function1<SelectedImage, Unit> {
            EditAction() {
                super(1);
            }

            public final void edit(final SelectedImage it) {
                getItemSubject().onNext(it);
            }

            @Override
            public final Unit invoke(SelectedImage it) {
                edit(it);
                return Unit.INSTANCE;
            }
        }

        // Offered for every image.
        options.add(new ItemOption<SelectedImage>(Integer.valueOf(AppResources.Drawables.edit), AppResources.StringIds.edit, new EditAction(), image -> true));

    }

    /**
     * Changes the given object in place before updating the repository, so every holder of that
     * reference sees the new path. The same object is returned.
     */
    public final SelectedImage renamePath(SelectedImage selectedImage, String newName) {
        selectedImage.setPath(newName);
        getRepository().update(selectedImage, true);
        return selectedImage;
    }

    private class LoadImagesAction extends Lambda<Unit> implements Function1<SelectedImageList, Unit> {
        LoadImagesAction() {
            super(1);
        }

        public final void publish(final SelectedImageList it) {
            getListSubject().onSuccess(it);
        }

        @Override
        public final Unit invoke(SelectedImageList it) {
            publish(it);
            return Unit.INSTANCE;
        }
    }

    @Override
    protected void onScaleChanged(float scaleChange) {
        super.onScaleChanged(scaleChange);
        // Refreshes the repository after the base class has handled the new scale.
        getRepository().refresh(true);
    }
}
