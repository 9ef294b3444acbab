// Stand-in for the billing platform's UploadFileResponseDTO (outcomes of an upload call with its status): only the members this project uses.
package org.cyberix.api.dto.files;

import java.util.List;

public class UploadFileResponseDTO {

    private List<UploadFileDetailsResponseDTO> data;
    private String status;

    public UploadFileResponseDTO(List<UploadFileDetailsResponseDTO> data, String status) {
        this.data = data;
        this.status = status;
    }

    public List<UploadFileDetailsResponseDTO> getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }
}
