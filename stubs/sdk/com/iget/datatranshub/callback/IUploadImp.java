/* Stand-in for DataTransHub (com.iget.datatranshub): the upload callback a hub hands finished data files to. */
package com.iget.datatranshub.callback;

public interface IUploadImp {
    void upload(String filePath);
}
