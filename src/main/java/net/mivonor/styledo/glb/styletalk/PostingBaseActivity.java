/*
 * Handles two string commands from the component framework: "uploadStart" resets the progress bar
 * to zero and then runs the subclass's imageUpload, and "uploadCancel" calls cancelAll. Both
 * return true; any other parameter goes to the parent handler.
 */
package net.mivonor.styledo.glb.styletalk;

import net.mivonor.components.ComponentView;

public abstract class PostingBaseActivity extends PostingConfiguration{
    private final String EXECUTION_UPLOAD_START = "uploadStart";
    private final String EXECUTION_UPLOAD_CANCEL = "uploadCancel";

    @Override
    public boolean onExecute(ComponentView componentView, Object param, Object contents) {
        if(param instanceof String){
            if(((String) param).equals(EXECUTION_UPLOAD_START)) {
                imageUploadInit();
                imageUpload();
                return true;
            }else if(((String) param).equals(EXECUTION_UPLOAD_CANCEL)){
                cancelAll();
                return true;
            }
        }
        return super.onExecute(componentView, param, contents);
    }

    /**
     * The null check lets a subclass with no progress bar still start uploads.
     */
    public void imageUploadInit(){
        if(mImageUploadProgressBar != null) mImageUploadProgressBar.setProgress(0);
    }

    public abstract void imageUpload();
    public abstract String createUploadContentsData();

}
