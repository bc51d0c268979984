package domain.br.Admin.locais;

import domain.br.Admin.eventos.LocalCoordenadas_evento;

/**
 * The venue's map pick: LocalCoordenadas_evento's screen, whose button hands latitude, longitude,
 * endereco and cidade back to Admin_local_atualizar_endereco.
 */
public class LocalCoordenadas extends LocalCoordenadas_evento {

    public LocalCoordenadas() {
        destino = Admin_local_atualizar_endereco.class;
    }
}
