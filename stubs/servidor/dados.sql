-- Test data for the stand-in of the app's PHP server (stubs/servidor). Not part of the app.
-- Every column is VARCHAR; the server writes column names in lower case.

CREATE TABLE Manutencao (os VARCHAR, manutencao VARCHAR);
INSERT INTO Manutencao VALUES ('A', 'N');

CREATE TABLE Versao (os VARCHAR, atual VARCHAR, minima VARCHAR);
INSERT INTO Versao VALUES ('Android', '157', '150');

-- senha = Base64(AES/CBC/PKCS5Padding(plain text)), test key 'ChaveTeste2026ab' (UTF-8),
-- IV 'Ke10ffA1Zu26Al20' (UTF-8). Plain texts: user 1 'segredo123', user 2 'segredo456', user 3 'senha789'.
CREATE TABLE Usuario (id VARCHAR, nome VARCHAR, email VARCHAR, senha VARCHAR, os VARCHAR, tokenpush VARCHAR);
INSERT INTO Usuario VALUES
  ('1', 'Ana Teste', 'ana@example.com', '2IJxdai2hm2dowPeXBBG9w==', 'android', ''),
  ('2', 'Bruno Teste', 'bruno@example.com', '+MQuCl7go893sVcfTklemw==', 'android', ''),
  ('3', 'Carla Teste', 'carla@example.com', 'kxpNp3/41osjP4NOqllkDw==', 'android', '');

CREATE TABLE Amigos (idusuario VARCHAR, idusersolicita VARCHAR);
INSERT INTO Amigos VALUES ('1', '2'), ('1', '3'), ('2', '1');

CREATE TABLE Locais (id VARCHAR, nome VARCHAR, endereco VARCHAR, cidade VARCHAR, categoria VARCHAR,
  ativo VARCHAR, verificado VARCHAR, versaoimagem VARCHAR, capa VARCHAR, latitude VARCHAR,
  longitude VARCHAR, descricao VARCHAR);
-- descricao of venue 1 holds a literal backslash-n (two characters), as the real server sends it.
INSERT INTO Locais VALUES
  ('1', 'Boate Farol', 'Rua Marechal Floriano, 100', 'Rio Grande - RS', 'Casa Noturna', 'S', 'S', '1', 'local1.png', '-32.0350', '-52.0986', 'Boate no centro.\nAberta de quinta a domingo.'),
  ('2', 'Pub do Porto', 'Rua General Bacelar, 250', 'Rio Grande - RS', 'PUB', 'S', 'N', '2', 'local2.png', '-32.0331', '-52.1010', 'Pub com música ao vivo.'),
  ('3', 'Clube Laranjal', 'Avenida Bento Gonçalves, 3000', 'Pelotas - RS', 'Casa Noturna', 'S', 'S', '1', 'local3.png', '-31.7654', '-52.3376', 'Casa noturna com duas pistas.'),
  ('4', 'Pub da Praça', 'Rua XV de Novembro, 500', 'Pelotas - RS', 'PUB', 'S', 'N', '3', 'local4.png', '-31.7702', '-52.3421', 'Chopes artesanais.'),
  ('5', 'Boate Ilha', 'Rua Felipe Schmidt, 80', 'Florianópolis - SC', 'Casa Noturna', 'S', 'S', '1', 'local5.png', '-27.5969', '-48.5495', 'Boate na ilha.'),
  ('6', 'Bar Antigo', 'Rua Riachuelo, 10', 'Rio Grande - RS', 'PUB', 'N', 'N', '1', 'local6.png', '-32.0362', '-52.0991', 'Fechado.');

CREATE TABLE Eventos (id VARCHAR, idlocal VARCHAR, nome VARCHAR, dia VARCHAR, mes VARCHAR, ano VARCHAR,
  diafim VARCHAR, mesfim VARCHAR, anofim VARCHAR, horainicio VARCHAR, horafim VARCHAR, imagem VARCHAR,
  latitude VARCHAR, longitude VARCHAR, listaativa VARCHAR, valor VARCHAR, valorfem VARCHAR, maxlista VARCHAR);
INSERT INTO Eventos VALUES
  ('1', '1', 'Festa de Verão', '10', '1', '2026', '11', '1', '2026', '23:00', '05:00', 'evento1.png', '-32.0350', '-52.0986', 'S', '20', '10', '100'),
  ('2', '1', 'Noite do Rock', '14', '3', '2026', '15', '3', '2026', '22:30', '04:00', 'evento2.png', '-32.0350', '-52.0986', 'S', '30', 'N', 'I'),
  ('3', '2', 'Quinta do Pub', '5', '6', '2026', '6', '6', '2026', '21:00', '02:00', 'evento3.png', '-32.0331', '-52.1010', 'N', '15', 'N', '50'),
  ('4', '3', 'Baile de Inverno', '18', '7', '2026', '19', '7', '2026', '23:00', '06:00', 'evento4.png', '-31.7654', '-52.3376', 'S', '40', '20', '200'),
  ('5', '4', 'Samba na Praça', '12', '9', '2026', '13', '9', '2026', '20:00', '01:00', 'evento5.png', '-31.7702', '-52.3421', 'N', '10', 'N', 'I'),
  ('6', '5', 'Réveillon na Ilha', '31', '12', '2026', '1', '1', '2027', '22:00', '06:00', 'evento6.png', '-27.5969', '-48.5495', 'S', '100', '80', '300');

CREATE TABLE Ingressos (id VARCHAR, idevento VARCHAR, nome VARCHAR, descricao VARCHAR, valor VARCHAR,
  genero VARCHAR, esgotado VARCHAR, venda VARCHAR, pausado VARCHAR, quantidade VARCHAR);
INSERT INTO Ingressos VALUES
  ('1', '1', 'Lista Feminina', 'Entrada até 1h', '10', 'F', 'N', 'S', 'N', '100'),
  ('2', '1', 'Lista Masculina', 'Sem', '20', 'M', 'N', 'S', 'N', '100'),
  ('3', '1', 'Camarote', '', '80', 'U', 'S', 'S', 'N', '20'),
  ('4', '2', 'Pista', 'Primeiro lote', '30', 'U', 'N', 'S', 'N', '200'),
  ('5', '2', 'Área VIP', 'Open bar', '90', 'U', 'N', 'S', 'S', '50'),
  ('6', '4', 'Pista', 'Lote único', '40', 'U', 'N', 'S', 'N', '150');

-- Venue 4 (active) has no hours on purpose; venue 2 has one 'SEM' row.
CREATE TABLE Horariofuncionamento (idlocal VARCHAR, diadasemana VARCHAR, abre VARCHAR, fecha VARCHAR);
INSERT INTO Horariofuncionamento VALUES
  ('1', 'SEG', '22:00', '05:00'), ('1', 'TER', '22:00', '05:00'), ('1', 'QUA', '22:00', '05:00'),
  ('1', 'QUI', '22:00', '05:00'), ('1', 'SEX', '22:00', '05:00'), ('1', 'SAB', '22:00', '05:00'),
  ('1', 'DOM', '22:00', '05:00'),
  ('2', 'SEG', '21:00', '03:00'), ('2', 'TER', '21:00', '03:00'), ('2', 'QUA', '21:00', '03:00'),
  ('2', 'QUI', '21:00', '03:00'), ('2', 'SEX', '21:00', '03:00'), ('2', 'SAB', '21:00', '03:00'),
  ('2', 'DOM', '21:00', '03:00'), ('2', 'SEM', '00:00', '00:00'),
  ('3', 'SEG', '23:00', '06:00'), ('3', 'TER', '23:00', '06:00'), ('3', 'QUA', '23:00', '06:00'),
  ('3', 'QUI', '23:00', '06:00'), ('3', 'SEX', '23:00', '06:00'), ('3', 'SAB', '23:00', '06:00'),
  ('3', 'DOM', '23:00', '06:00'),
  ('5', 'SEG', '20:00', '04:00'), ('5', 'TER', '20:00', '04:00'), ('5', 'QUA', '20:00', '04:00'),
  ('5', 'QUI', '20:00', '04:00'), ('5', 'SEX', '20:00', '04:00'), ('5', 'SAB', '20:00', '04:00'),
  ('5', 'DOM', '20:00', '04:00');

CREATE TABLE Enviarlista (idevento VARCHAR, email VARCHAR, dia VARCHAR, mes VARCHAR, ano VARCHAR, hora VARCHAR);
INSERT INTO Enviarlista VALUES ('2', 'lista@example.com', '14', '3', '2026', '20:00');

CREATE TABLE Logins (iduser VARCHAR, os VARCHAR, versao VARCHAR, aparelho VARCHAR);
