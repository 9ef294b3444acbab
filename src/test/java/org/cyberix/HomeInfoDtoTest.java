package org.cyberix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * HomeInfoDto read from a request body that carries both the car map and the updated car map.
 */
class HomeInfoDtoTest {

    @Test
    void bodyWithCarAndCarUpdatedKeepsBothMaps() throws Exception {
        HomeInfoDto dto = new ObjectMapper().readValue("{\"car\":{\"HC\":900},\"carUpdated\":{\"HP\":1100},\"nbRooms\":\"4\"}", HomeInfoDto.class);

        assertEquals(Map.of("HC", 900), dto.getCar());
        assertEquals(Map.of("HP", 1100), dto.getCarUpdated());
    }
}
